/*
 * Wraps either a plain file or one entry inside a zip archive. An entry is addressed by a path of
 * the form "zipfile:<archive>,<entry>". openFile must be called before the read and skip methods.
 * It picks a charset, if none is given, by scanning the first bytes for an "encoding" or "charset"
 * declaration, then opens a character reader. getInputStream offers the raw bytes instead, and
 * close releases the stream, the reader and the archive. Directory entries can hold children added
 * by addChildFile. compareTo orders directories first, then by name ignoring case.
 */
package org.brinelia.objects;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brinelia.utils.Utils;

public class FileEntity implements Comparable<FileEntity>{

	private InputStream is;

	private Charset encoding;

	private InputStreamReader reader;

	private int length;

	private String name;

	private ZipFile zipFile;

	private String path;

	private ZipEntry entry;

	private File file;

	private boolean directory;

	private List<FileEntity> files = new ArrayList<FileEntity>();

	public FileEntity(File rootFile, ZipEntry entry) throws IOException {
		// ZipEntry.getSize is -1 when the size is unknown, and the long is cast to int.
		this.length = (int) entry.getSize();
		this.name = entry.getName();
		this.path = "zipfile:" + rootFile.getPath() + "," + entry.getName();
		this.directory = entry.isDirectory();
		this.entry = entry;
		this.zipFile = new ZipFile( rootFile );
	}

	public FileEntity(File rootFile) {
		this.length = (int) rootFile.length();
		this.name = rootFile.getName();
		this.path = rootFile.getPath();
		this.directory = rootFile.isDirectory();
		this.file = rootFile;
	}

	public FileEntity(String path) throws IOException {
		if( isZipFile( path ) ){
			// The archive path sits between the first ':' and the first ',', and the entry name
			// follows the comma, so neither part may contain those characters. Each FileEntity
			// built this way opens its own ZipFile, which close releases.
			zipFile = new ZipFile( path.split(":")[1].split(",")[0].trim() );
			entry = zipFile.getEntry( path.split(":")[1].split(",")[1].trim() );
			this.length = (int) entry.getSize();
			this.name = Utils.getFileName( entry.getName() );
			this.directory = entry.isDirectory();
			this.path = path;
		} else {
			this.file = new File( path );
			this.length = (int) file.length();
			this.name = file.getName();
			this.directory = file.isDirectory();
			this.path = file.getPath();
		}
	}

	public Charset getEncoding() {
		return encoding;
	}

	public String getPath(){
		return path;
	}

	public String getName() {
		return name;
	}

	private boolean isZipFile(String path) {
		return path.startsWith( "zipfile:" );
	}

	private boolean isResFile(String path) {
		return path.startsWith( "res:" );
	}

	public FileEntity openFile(Charset encoding) throws IOException {
		if( encoding == null ) {
			// Detection opens a separate stream and closes it, so the reader below starts again
			// from the first byte.
			encoding = detectEncoding( zipFile == null ? new FileInputStream( file ) : zipFile.getInputStream( entry ) );
		}
		// Once a reader exists, a later call only records the new encoding; the reader keeps the
		// charset it was opened with.
		if(reader == null){
			if(zipFile != null) {
				reader = new InputStreamReader(zipFile.getInputStream(entry), encoding);
			} else {
				reader = new InputStreamReader(new FileInputStream(file), encoding);
			}
		}
		this.encoding = encoding;
		return this;
	}

	private Charset detectEncoding(InputStream ins) throws IOException {
		byte[] b = new byte[3000];
		// A single read may return fewer than 3000 bytes. The bytes are turned into a string with
		// the platform default charset, only to look for a declaration.
		ins.read(b, 0, 3000);
		ins.close();
		String eString = new String(b);
		String encoding = null;
		Charset charset;
		if(eString.indexOf("encoding") > -1){
			// Takes the 20 characters after the word. For example, from encoding="windows-1251"?>
			// the quote branch keeps windows-1251.
			encoding = eString.substring(eString.indexOf("encoding") + 8, eString.indexOf("encoding") + 28);
			if(encoding.indexOf("\"") != -1){
				encoding = encoding.substring(encoding.indexOf("\"") + 1);
				encoding = encoding.split("\"", -1)[0];
			} else 
				if(encoding.indexOf("'") != -1){
				encoding = encoding.substring(encoding.indexOf("'") + 1);
				encoding = encoding.split("'", -1)[0];
			}
		} else 
		if(eString.indexOf("charset") > -1){
			encoding = eString.substring(eString.indexOf("charset") + 7, eString.indexOf("charset") + 28);
			// For example, charset=utf-8" /> becomes utf-8" />, and the pattern below reduces it
			// to utf-8.
			encoding = encoding.substring(encoding.indexOf("=") + 1);
			// A leading quote is dropped and the name ends at the first character no charset name has.
			encoding = encoding.replaceFirst("(?s)^[\"']?([\\w.:+-]*).*", "$1");
		}
		if(encoding != null){
			String enc = encoding.replace("\"", "");
			try{
				// An unknown or garbled name makes Charset.forName throw, and UTF-8 is used
				// instead.
				charset = Charset.forName(enc.toLowerCase());
			} catch(Exception e){
				charset = Charset.forName("utf-8");
			}
		} else {
			charset = Charset.forName("utf-8");
		}
		return charset;
	}

	public int read() throws IOException {
		return reader.read();
	}

	public int read(char[] chars, int offset, int length) throws IOException {
		return reader.read(chars, offset, length);
	}

	public InputStream getInputStream() throws IOException {
		// The raw stream is opened once and kept, so repeated calls share one stream and its
		// position.
		if( is == null ){
			if( zipFile != null ){
				is = zipFile.getInputStream( entry );
			} else {
				is = new FileInputStream( file );
			}
		}
		return is;
	}

	/**
	 * Closes the byte stream and the reader that were opened, and the archive.
	 */
	public void close() {
		if( is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if( reader != null){
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if( zipFile != null){
			try {
				zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void skip( int characters ) throws IOException {
		reader.skip(characters);
	}

	public int read( char[] chars ) throws IOException {
		return reader.read( chars );
	}

	public int length() {
		return length;
	}

	public boolean isDirectory() {
		return directory;
	}

	public List<FileEntity> listFiles() {
		// With no added children, the real directory is listed again on each call into a fresh
		// list of new entities. This needs a file-backed entity.
		if( files.isEmpty() ){
			File[] files = file.listFiles();
			List<FileEntity> list = new ArrayList<FileEntity>();
			if(files != null){
				for( File child : files ){
					list.add( new FileEntity( child ) );
				}
			}
			return list;
		} else {
			return files;
		}
	}

	public boolean delete() {
		return file.delete();
	}

	public void addChildFile(FileEntity file) {
		// FileEntity does not override equals, so contains only rejects adding the same instance
		// twice.
		if( !files.contains(file) ){
			files.add( file );
		}
	}

	public boolean isArchive() {
		if(file != null){
			return file.getName().toLowerCase().endsWith(".zip");
		}
		return false;
	}

	public FileEntity getFileByName(String name) {
		// Searches only children added through addChildFile, matching names exactly.
		for( FileEntity f : this.files ){
			if( f.getName().equals(name) ){
				return f;
			}
		}
		return null;
	}

	@Override
	public int compareTo(FileEntity another) {
		// For example, a folder "z" sorts before a file "a.txt", and among files "B.fb2" sorts
		// after "a.txt".
		if(this.isDirectory() && !another.isDirectory()){
			return -1;
		} else
		if(!this.isDirectory() && another.isDirectory()){
			return 1;
		}
		return this.getName().toLowerCase().compareTo(another.getName().toLowerCase());
	}

	public boolean isTXT() {
		return getName().toLowerCase().endsWith(".txt");
	}

	public boolean isFB2() {
		return getName().toLowerCase().endsWith(".fb2");
	}

	public boolean isEPUB() {
		return getName().toLowerCase().endsWith(".epub");
	}
}
