/*
 * Parses the declaration body of one CSS rule from an EPUB into typed fields, where a null object
 * field or a color of -1 means the property was not set. The body constructor splits the text into
 * name and value pairs and passes each to processValue. That method fills the font, size, color,
 * alignment, float and per-side border fields, resolving color names through HTMLColors before
 * trying hex. Styles can then be combined: inheritFromStyle and merge overlay the set fields of
 * another style onto this one. getCopy duplicates a style with new border objects.
 */
package org.brinelia.source.epub;

import org.brinelia.managers.DensityManager;
import org.brinelia.objects.IStyle;
import org.brinelia.utils.Utils;

public class EPUBStyle {

    public static final Integer FLOAT_LEFT = 1;

    public static final Integer FLOAT_RIGHT = 2;

    public String name;

    public EPUBFont font;

    public String fontFamily;

    /**
     * Relative size factor: em values as given, percentages divided by 100, and pt and px
     * converted to units of 0.12 inch. It is 1 when a value fails to parse.
     */
    public Float size;

    /**
     * -1 means no color was set; inheritFromStyle and merge skip a -1 color or bgColor.
     */
    public int color = -1;

    public int bgColor = -1;

    public Boolean bold;

    public Boolean italic;

    public Boolean underline;

    public Boolean strikeout;

    /**
     * processValue never sets the paddings. getCopy copies them, while inheritFromStyle and merge
     * leave them alone.
     */
    public Integer paddingLeft;

    public Integer paddingRight;

    public Integer paddingTop;

    public Integer paddingBottom;

    public Integer alignment;

    /**
     * Holds FLOAT_LEFT, FLOAT_RIGHT or null.
     */
    public Integer floatValue;

    public BorderStyle borderLeft;

    public BorderStyle borderTop;

    public BorderStyle borderRight;

    public BorderStyle borderBottom;

    public EPUBStyle(String name, String body) {
        this.name = name;
        processBody(body);
    }

    /**
     * Default constructor.
     */
    public EPUBStyle() {
	super();
    }

    public boolean acceptName(String string) {
	// Accepts an exact match, the name with every dot removed, or any suffix. For example,
	// ".title" accepts ".title" and "title", and "p.title" also accepts "title" by suffix.
	return string != null&&(name.equals(string) || name.replaceAll("[.]", "").equals(string) || name.endsWith(string));
    }

    /**
     * Text before a ':' becomes the current property name and text before a ';' becomes its value;
     * both are lowercased and trimmed before processValue sees them.
     */
    private void processBody(String body) {
	String name = "";
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < body.length(); i++) {
	    char c = body.charAt(i);
	    if (c == ':') {
		name = sb.toString().toLowerCase().trim();
		sb = new StringBuffer();
	    } else if (c == ';') {
		String value = sb.toString().toLowerCase().trim();
		sb = new StringBuffer();
		processValue(name, value);
	    } else {
		sb.append(c);
	    }
	}
	// The last declaration may lack a closing ';', as in "color:red", so the leftover text is
	// processed here; an empty remainder is skipped.
	String value = sb.toString().toLowerCase().trim();
	if (value.length() > 0) {
	    processValue(name, value);
	}
    }

    private void processValue(String name, String value) {

	// Properties are matched by substring, so an earlier branch wins whenever a name contains
	// several keys, and the branch order below matters.
	if (name.toLowerCase().indexOf("font-family") > -1) {
	    fontFamily = stripValue(value);
	} else if (name.indexOf("font-style") > -1) {
	    italic = value.indexOf("italic") > -1;
	} else if (name.indexOf("font-weigh") > -1) {
	    // Any weight without "normal" counts as bold, so "bold", "600" and "lighter" all give
	    // true.
	    bold = value.indexOf("normal") == -1;
	} else if (name.indexOf("font-size") > -1) {
	    if (value.contains("em")) {
		String s = value.replace("em", "");
		try {
		    // For example, "1.5em" gives 1.5.
		    size = (float) Double.parseDouble(s);
		} catch (Exception e) {
		    size = 1f;
		}
	    } else if (value.contains("%")) {
		String s = value.replace("%", "");
		try {
		    // For example, "150%" gives 150 / 100 = 1.5.
		    size = (float) Double.parseDouble(s) / 100f;
		} catch (Exception e) {
		    size = 1f;
		}
	    } else if (value.contains("pt")) {
		String s = value.replace("pt", "");
		try {
		    // Only whole points parse, so "10.5pt" falls back to 1. For example, 12pt gives 12 /
		    // 72 ≈ 0.167 inch, and 0.167 / 0.12 ≈ 1.39.
		    int ptSize = Integer.parseInt(s);
		    float inch = ptSize / 72f;
		    size = inch / 0.12f;
		} catch (Exception e) {
		    size = 1f;
		}
	    } else {
		// Any other unit, or none, is read as whole pixels. The count is divided by the pixels
		// DensityManager gives for 0.12 inch, which puts px on the same scale as pt.
		String s = value.replace("px", "");
		try {
		    int pxSize = Integer.parseInt(s);
		    size = pxSize / DensityManager.getPixelsForInch(0.12f);
		} catch (Exception e) {
		    size = 1f;
		}
	    }
	} else if (name.indexOf("text-align") > -1) {
	    // Checked in the order center, right, left; a value matching none leaves alignment
	    // unchanged.
	    if (value.contains("center"))
		alignment = IStyle.ALIGNMENT_CENTER;
	    else if (value.contains("right"))
		alignment = IStyle.ALIGNMENT_RIGHT;
	    else if (value.contains("left"))
		alignment = IStyle.ALIGNMENT_LEFT;
	} else if (name.indexOf("background-color") > -1) {// must check this
							   // before color
	    bgColor = getColor(value);
	} else if (name.indexOf("color") > -1 && name.indexOf("border") == -1) {
	    color = getColor(value);
	} else if (name.indexOf("float") > -1) {
	    // "left" and "right" float to that side. Any other value, such as "none", floats nothing.
	    floatValue = value.equals("left") ? FLOAT_LEFT : value.equals("right") ? FLOAT_RIGHT : null;
	} else if (name.indexOf("border-top") > -1) {
	    // A name ending in "color", such as "border-top-color", replaces only the color of the
	    // existing side. Any other side name, such as "border-top" or "border-top-width", rebuilds
	    // the side from the value and drops its earlier width or color.
	    borderTop = name.endsWith("color") ? recolor(borderTop, value) : extractStyle(value);
	} else if (name.indexOf("border-right") > -1) {
	    borderRight = name.endsWith("color") ? recolor(borderRight, value) : extractStyle(value);
	} else if (name.indexOf("border-left") > -1) {
	    borderLeft = name.endsWith("color") ? recolor(borderLeft, value) : extractStyle(value);
	} else if (name.indexOf("border-bottom") > -1) {
	    borderBottom = name.endsWith("color") ? recolor(borderBottom, value) : extractStyle(value);
	} else if (name.equals("border-color")) {
	    borderTop = recolor(borderTop, value);
	    borderLeft = recolor(borderLeft, value);
	    borderRight = recolor(borderRight, value);
	    borderBottom = recolor(borderBottom, value);
	} else if (name.indexOf("border") > -1) {// the shorthand must come
						   // after the side properties
	    BorderStyle borderStyle = extractStyle(value);
	    // Each side gets its own object, so a later color change on one side touches only that
	    // side.
	    borderTop = new BorderStyle(borderStyle);
	    borderLeft = new BorderStyle(borderStyle);
	    borderRight = new BorderStyle(borderStyle);
	    borderBottom = new BorderStyle(borderStyle);
	}
    }

    /**
     * Takes the last pixel width and the first token that resolves to a color. For example, "1px
     * solid red" gives width 1: "solid" fails as a color and leaves -1, so "red" is tried. With no
     * px token the width is 0.
     */
    private BorderStyle extractStyle(String value) {
	int borderWidth = 0;
	int borderColor = -1;
	String[] values = value.split(" ");
	for (String v : values) {
	    if (v.contains("px")) {
		String s = v.replace("px", "");
		try {
		    borderWidth = Integer.parseInt(s);
		} catch (Exception e) {
		}
	    } else if (borderColor == -1) {
		borderColor = getColor(v);
	    }
	}
	return new BorderStyle(borderWidth, borderColor);
    }

    /**
     * A copy of the border that takes the value's color and keeps its width.
     */
    private BorderStyle recolor(BorderStyle border, String value) {
	BorderStyle style = new BorderStyle(border);
	// The value is parsed like a border shorthand, so its first color-like token supplies the
	// color.
	style.color = extractStyle(value).color;
	return style;
    }

    /**
     * Tries color names first, then hex. For example, "#abc" expands to "aabbcc", gains the "ff"
     * alpha prefix, and parses to opaque 0xFFAABBCC. It parses as a long because such values
     * exceed int range, and it returns -1 if parsing fails.
     */
    private int getColor(String value) {
	int color = HTMLColors.getColor(value);
	if (-1 != color)
	    return color;
	String s = value.replace("#", "");
	if (s.length() == 3) {
	    String newValue = "";
	    for (int i = 0; i < 3; i++) {
		newValue += "" + s.charAt(i) + s.charAt(i);
	    }
	    s = newValue;
	}
	try {
	    return (int) Long.parseLong(s.length() == 6 ? "ff" + s : s, 16);
	} catch (Exception e) {
	    return -1;
	}
    }

    /**
     * Removes every double quote if the value starts with one, then every single quote if it
     * starts with one. For example, "'Times New Roman', serif" becomes "Times New Roman, serif".
     */
    private String stripValue(String value) {
	if (value.startsWith("\""))
	    value = value.replaceAll("[\"]", "");
	return value.startsWith("'") ? value.replaceAll("[']", "") : value;
    }

    public String toString() {
	StringBuilder sb = new StringBuilder();
	String lineBreak = "\n";
	// Lists only the name, font, size, alignment, color and float fields; borders, padding,
	// underline and strikeout are left out.
	sb.append("name: " + name + lineBreak).append("font-family: " + fontFamily + lineBreak).append("bold: " + bold + lineBreak).append("italic: " + italic + lineBreak).append("size: " + size + lineBreak).append("alignment: " + alignment + lineBreak).append("color: " + color + lineBreak).append("bgColor: " + bgColor + lineBreak).append("float: " + floatValue + lineBreak);
	return sb.toString();
    }

    /**
     * Each field the parent has set overwrites this style's value, even one this style set itself.
     * Borders are copied into new objects, and the name and paddings are untouched.
     */
    public void inheritFromStyle(EPUBStyle parentStyle) {
	if (parentStyle != null) {
	    if (!Utils.isEmpty(parentStyle.fontFamily))
		this.fontFamily = parentStyle.fontFamily;
	    if (parentStyle.font != null)
		this.font = parentStyle.font;
	    if (parentStyle.size != null)
		this.size = parentStyle.size;
	    if (parentStyle.borderLeft != null)
		this.borderLeft = new BorderStyle(parentStyle.borderLeft);
	    if (parentStyle.borderTop != null)
		this.borderTop = new BorderStyle(parentStyle.borderTop);
	    if (parentStyle.borderRight != null)
		this.borderRight = new BorderStyle(parentStyle.borderRight);
	    if (parentStyle.borderBottom != null)
		this.borderBottom = new BorderStyle(parentStyle.borderBottom);
	    if (-1 != parentStyle.color)
		this.color = parentStyle.color;
	    if (-1 != parentStyle.bgColor)
		this.bgColor = parentStyle.bgColor;
	    if (parentStyle.bold != null)
		this.bold = parentStyle.bold;
	    if (parentStyle.italic != null)
		this.italic = parentStyle.italic;
	    if (parentStyle.underline != null)
		this.underline = parentStyle.underline;
	    if (parentStyle.strikeout != null)
		this.strikeout = parentStyle.strikeout;
	    if (parentStyle.alignment != null)
		this.alignment = parentStyle.alignment;
	    if (parentStyle.floatValue != null)
		this.floatValue = parentStyle.floatValue;
	}
    }

    /**
     * The font is shared by reference, while each border is wrapped in a new BorderStyle.
     */
    public EPUBStyle getCopy() {

	EPUBStyle s = new EPUBStyle();

	s.font = this.font;
	s.name = name;
	s.fontFamily = this.fontFamily;
	s.size = this.size;
	s.borderLeft = new BorderStyle(borderLeft);
	s.borderTop = new BorderStyle(borderTop);
	s.borderRight = new BorderStyle(borderRight);
	s.borderBottom = new BorderStyle(borderBottom);
	s.color = this.color;
	s.bgColor = this.bgColor;
	s.bold = this.bold;
	s.italic = this.italic;
	s.underline = this.underline;
	s.strikeout = this.strikeout;
	s.paddingLeft = this.paddingLeft;
	s.paddingRight = this.paddingRight;
	s.paddingTop = this.paddingTop;
	s.paddingBottom = this.paddingBottom;
	s.alignment = this.alignment;
	s.floatValue = this.floatValue;

	return s;

    }

    /**
     * Works like inheritFromStyle, but also appends the other name after a space. It takes boolean
     * flags only when they are true, so merging a style whose bold is false never clears bold.
     */
    public void merge(EPUBStyle s) {
	if (s != null) {
		name += " " + s.name;
	    if (!Utils.isEmpty(s.fontFamily))
		this.fontFamily = s.fontFamily;
	    if (s.font != null)
		this.font = s.font;
	    if (s.size != null)
		this.size = s.size;
	    if (s.borderLeft != null)
		this.borderLeft = new BorderStyle(s.borderLeft);
	    if (s.borderTop != null)
		this.borderTop = new BorderStyle(s.borderTop);
	    if (s.borderRight != null)
		this.borderRight = new BorderStyle(s.borderRight);
	    if (s.borderBottom != null)
		this.borderBottom = new BorderStyle(s.borderBottom);
	    if (-1 != s.color)
		this.color = s.color;
	    if (-1 != s.bgColor)
		this.bgColor = s.bgColor;
	    if (s.bold != null && s.bold)
		this.bold = s.bold;
	    if (s.italic != null && s.italic)
		this.italic = s.italic;
	    if (s.underline != null && s.underline)
		this.underline = s.underline;
	    if (s.strikeout != null && s.strikeout)
		this.strikeout = s.strikeout;
	    if (s.alignment != null)
		this.alignment = s.alignment;
	    if (s.floatValue != null)
		this.floatValue = s.floatValue;
	}
    }

}
