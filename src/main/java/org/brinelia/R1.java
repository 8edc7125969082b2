/*
 * Holds integer resource identifiers, grouped into nested classes named after Android resource
 * kinds: attr, drawable, id, layout, raw and string. Code refers to a resource as R1.kind.name and
 * passes the int to Android resource lookups. The classes carry no state or behaviour and only
 * namespace the constants. As a result, one simple name can appear in several groups with
 * different values.
 */
package org.brinelia;

/**
 * Each field is a static final int set from a literal, so Java compiles its value straight into
 * any class that reads it. After changing a value here, recompile every class that uses it too, or
 * those classes keep the old number.
 */
public final class R1 {
	/**
	 * Has no members, so R1.attr supplies no constants.
	 */
	public static final class attr {
	}
	/**
	 * Every value here starts with 0x7f02, and the low part rises by one per line in declaration
	 * order: b_d is 0x7f020000 and world is 0x7f02004e, which gives 79 entries. Values must stay
	 * distinct within the group.
	 */
	public static final class drawable {
		/**
		 * The b_d run takes 0x7f020000 to 0x7f020004, and the b_u run follows directly at
		 * 0x7f020005 to 0x7f020009.
		 */
		public static final int b_d=0x7f020000;
		public static final int b_d_1=0x7f020001;
		public static final int b_d_2=0x7f020002;
		public static final int b_d_3=0x7f020003;
		public static final int b_d_4=0x7f020004;
		public static final int b_u=0x7f020005;
		public static final int b_u_1=0x7f020006;
		public static final int b_u_2=0x7f020007;
		public static final int b_u_3=0x7f020008;
		public static final int b_u_4=0x7f020009;
		public static final int bg_color=0x7f02000a;
		public static final int bmark=0x7f02000b;
		/**
		 * This book (0x7f02000c) is a different constant from R1.string.book (0x7f060001). The
		 * enclosing class decides which one a reference means. The same holds for share, search,
		 * quote, library, content, delete and shop.
		 */
		public static final int book=0x7f02000c;
		public static final int book_tip=0x7f02000d;
		public static final int bookmark=0x7f02000e;
		public static final int bookmarks=0x7f02000f;
		public static final int books=0x7f020010;
		public static final int books_bg=0x7f020011;
		public static final int button_d=0x7f020012;
		public static final int button_l_d=0x7f020013;
		public static final int button_l_u=0x7f020014;
		public static final int button_r_d=0x7f020015;
		public static final int button_r_u=0x7f020016;
		public static final int button_u=0x7f020017;
		public static final int checked=0x7f020018;
		public static final int coins=0x7f020019;
		public static final int content=0x7f02001a;
		public static final int copy=0x7f02001b;
		public static final int delete=0x7f02001c;
		public static final int flip=0x7f02001d;
		public static final int font_color=0x7f02001e;
		/**
		 * R1.drawable.font_size is 0x7f02001f, while R1.raw.font_size further down is 0x7f050001.
		 */
		public static final int font_size=0x7f02001f;
		public static final int footer=0x7f020020;
		public static final int gear=0x7f020021;
		public static final int gift=0x7f020022;
		public static final int info=0x7f020023;
		public static final int jump=0x7f020024;
		public static final int keyboard=0x7f020025;
		public static final int la=0x7f020026;
		public static final int library=0x7f020027;
		public static final int libru=0x7f020028;
		public static final int light=0x7f020029;
		public static final int open_book=0x7f02002a;
		public static final int ornament=0x7f02002b;
		public static final int paging=0x7f02002c;
		public static final int plus=0x7f02002d;
		public static final int progress_bar=0x7f02002e;
		public static final int progress_left=0x7f02002f;
		public static final int progress_right=0x7f020030;
		/**
		 * The brinelia entries continue the count at 0x31 to 0x36 right after progress_right
		 * instead of sitting in alphabetical place. Values follow declaration order, not name
		 * order.
		 */
		public static final int brinelia=0x7f020031;
		public static final int brinelia_button=0x7f020032;
		public static final int brinelia_large=0x7f020033;
		public static final int brinelia_logo=0x7f020034;
		public static final int brinelia_logo_dark=0x7f020035;
		public static final int brinelia_logo_emb=0x7f020036;
		public static final int quote=0x7f020037;
		public static final int rotate=0x7f020038;
		/**
		 * The rotate suffixes do not follow value order. rotate_0, rotate_180, rotate_270 and
		 * rotate_90 hold 0x39, 0x3a, 0x3b and 0x3c, so rotate_90 (0x7f02003c) has the highest
		 * value.
		 */
		public static final int rotate_0=0x7f020039;
		public static final int rotate_180=0x7f02003a;
		public static final int rotate_270=0x7f02003b;
		public static final int rotate_90=0x7f02003c;
		public static final int scroll_horizontal=0x7f02003d;
		public static final int scroll_vertical=0x7f02003e;
		public static final int search=0x7f02003f;
		public static final int search_l=0x7f020040;
		public static final int search_m=0x7f020041;
		public static final int search_next=0x7f020042;
		public static final int search_prev=0x7f020043;
		public static final int search_r=0x7f020044;
		public static final int search_stop=0x7f020045;
		public static final int selection=0x7f020046;
		public static final int share=0x7f020047;
		public static final int shelf=0x7f020048;
		public static final int shop=0x7f020049;
		public static final int style=0x7f02004a;
		public static final int unavailable=0x7f02004b;
		public static final int unchecked=0x7f02004c;
		public static final int wikipedia=0x7f02004d;
		public static final int world=0x7f02004e;
	}
	/**
	 * Fifteen ids, not listed in value order. cancelButton is 0x7f07000c while color_value is
	 * 0x7f070000. Together the values fill 0x7f070000 to 0x7f07000e exactly once, so the first
	 * free value after this run is 0x7f07000f.
	 */
	public static final class id {
		public static final int cancelButton=0x7f07000c;
		public static final int color_name=0x7f070001;
		public static final int color_value=0x7f070000;
		public static final int emailText=0x7f070006;
		public static final int font_name=0x7f070003;
		public static final int font_value=0x7f070002;
		public static final int linearLayout1=0x7f070004;
		public static final int linearLayout2=0x7f070007;
		public static final int linearLayout3=0x7f07000a;
		public static final int linearLayout4=0x7f07000d;
		public static final int loginButton=0x7f07000b;
		public static final int passwordText=0x7f070009;
		public static final int registerButton=0x7f07000e;
		public static final int textView1=0x7f070005;
		public static final int textView2=0x7f070008;
	}
	/**
	 * Four layouts at 0x7f030000 to 0x7f030003. login_layout and register_layout are separate
	 * constants from the login and register strings below.
	 */
	public static final class layout {
		public static final int color_listitem=0x7f030000;
		public static final int font_listitem=0x7f030001;
		public static final int login_layout=0x7f030002;
		public static final int register_layout=0x7f030003;
	}
	/**
	 * Two raw entries at 0x7f050000 and 0x7f050001, both under the 0x7f05 prefix shared only by
	 * this group.
	 */
	public static final class raw {
		public static final int colors=0x7f050000;
		public static final int font_size=0x7f050001;
	}
	/**
	 * Entries are listed by name, not by value. app_name holds 0x7f060000 and book 0x7f060001,
	 * while about, first in the list, holds 0x7f060033, and preparingBooks holds 0x7f06006d. To
	 * find a free value, look for the highest one in use rather than at the last line.
	 */
	public static final class string {
		public static final int about=0x7f060033;
		public static final int alignment=0x7f06002c;
		public static final int allAuthors=0x7f060003;
		public static final int allBooks=0x7f060002;
		public static final int annotation=0x7f06003a;
		public static final int app_name=0x7f060000;
		public static final int backgroundColor=0x7f06001d;
		public static final int begining=0x7f060035;
		public static final int black=0x7f060015;
		public static final int blue=0x7f060018;
		public static final int book=0x7f060001;
		public static final int bookInfo=0x7f060038;
		public static final int bookmark=0x7f06000c;
		public static final int bookmarks=0x7f06000a;
		/**
		 * books (0x7f06006c) sits far from book (0x7f060001), so similar names say nothing about
		 * nearby values.
		 */
		public static final int books=0x7f06006c;
		public static final int buyWithPrice=0x7f060060;
		public static final int byAuthor=0x7f06005b;
		public static final int byGenre=0x7f06006a;
		public static final int byTitle=0x7f06005c;
		public static final int cancel=0x7f06003e;
		public static final int cancelDownload=0x7f060061;
		public static final int cancelDownloadMessage=0x7f060062;
		public static final int center=0x7f06002b;
		public static final int color=0x7f060022;
		public static final int content=0x7f060009;
		public static final int create=0x7f060054;
		public static final int darkBlue=0x7f06000d;
		public static final int darkGray=0x7f06001b;
		public static final int darkGreen=0x7f060010;
		public static final int delete=0x7f06000b;
		public static final int description=0x7f06003d;
		public static final int download=0x7f06005e;
		public static final int email=0x7f060051;
		public static final int end=0x7f060036;
		public static final int enterSearchPhrase=0x7f060064;
		public static final int error=0x7f060031;
		public static final int exit=0x7f060004;
		public static final int exitAppMessage=0x7f060030;
		public static final int exitApplication=0x7f06002f;
		public static final int flipping=0x7f060047;
		public static final int font=0x7f060020;
		public static final int fontBold=0x7f060023;
		public static final int fontColor=0x7f060048;
		public static final int fontItalic=0x7f060024;
		public static final int gray=0x7f06001a;
		public static final int green=0x7f060017;
		public static final int inputValue=0x7f060049;
		public static final int intensivity=0x7f06001f;
		public static final int jumpTo=0x7f060034;
		public static final int justify=0x7f060028;
		public static final int large=0x7f06004b;
		public static final int left=0x7f060029;
		public static final int leftPadding=0x7f060026;
		public static final int library=0x7f060055;
		public static final int lightBlue=0x7f06000e;
		public static final int lightControl=0x7f06001e;
		public static final int lightGray=0x7f060019;
		public static final int lime=0x7f060012;
		public static final int lineSpacing=0x7f060043;
		public static final int login=0x7f06004f;
		public static final int medium=0x7f06004c;
		public static final int more=0x7f06005f;
		public static final int myBooks=0x7f060065;
		public static final int new_books=0x7f060056;
		public static final int no=0x7f060006;
		public static final int noDescription=0x7f060063;
		public static final int noInternet=0x7f060067;
		/**
		 * noInternetCommonMessage is 0x7f060069 and noInternetLibraryMessage is 0x7f060068, so the
		 * order here is the reverse of their value order.
		 */
		public static final int noInternetCommonMessage=0x7f060069;
		public static final int noInternetLibraryMessage=0x7f060068;
		public static final int noResultsFund=0x7f060044;
		public static final int noResultsFundFor=0x7f060045;
		public static final int openInBook=0x7f060041;
		public static final int orange=0x7f060011;
		public static final int pageBypage=0x7f06002e;
		public static final int password=0x7f060052;
		public static final int pink=0x7f060013;
		public static final int preparingBooks=0x7f06006d;
		public static final int publishDate=0x7f06003b;
		public static final int purchased=0x7f060057;
		public static final int purchasedBooks=0x7f060059;
		public static final int quote=0x7f060040;
		public static final int quotes=0x7f06003f;
		public static final int read=0x7f060008;
		public static final int recommended=0x7f06005a;
		public static final int red=0x7f060016;
		public static final int register=0x7f060050;
		public static final int relatedBooks=0x7f060066;
		public static final int right=0x7f06002a;
		public static final int rightPadding=0x7f060027;
		public static final int scrollMode=0x7f06002d;
		public static final int search=0x7f060046;
		public static final int search_hint=0x7f06006b;
		public static final int select=0x7f06003c;
		public static final int selectColor=0x7f06001c;
		public static final int settings=0x7f060007;
		public static final int share=0x7f060042;
		public static final int shop=0x7f060058;
		public static final int signin=0x7f060053;
		public static final int size=0x7f060021;
		public static final int small=0x7f06004d;
		public static final int styleText=0x7f060032;
		public static final int textAlignment=0x7f060025;
		public static final int title=0x7f060039;
		public static final int toPercent=0x7f060037;
		public static final int topReading=0x7f06005d;
		public static final int veryLarge=0x7f06004a;
		public static final int verySmall=0x7f06004e;
		public static final int white=0x7f060014;
		public static final int yellow=0x7f06000f;
		/**
		 * yes (0x7f060005) and no (0x7f060006) are adjacent in value although far apart in this
		 * list. Each string constant is told apart only by its full value.
		 */
		public static final int yes=0x7f060005;
	}
}
