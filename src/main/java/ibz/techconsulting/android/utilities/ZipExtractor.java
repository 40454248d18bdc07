/*
 * Extracts a zip archive's entries under a target directory and records progress in an
 * ExtractState shared with the caller. The constructor creates the target directory first. extract
 * then walks the entries, checks that each stays inside the target, copies files and creates
 * folders. Errors end extraction and set state.failed instead of being thrown.
 */
package ibz.techconsulting.android.utilities;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
	

	
	/**
	 * the zip file to extract
	 */
	private String zipPath;
	
	/**
	 * the target directory for unzipped files extraction
	 */
	private String targetDir;
	
	/**
	 * extraction state
	 */
	public ExtractState state;
	
	public ZipExtractor(String zipFile,String targetDir){
		this.zipPath = zipFile;
		this.targetDir = targetDir;
		this.state = new ExtractState(this);
		this.state.zipPath = this.zipPath;
		this.state.targetDir = this.targetDir;
		ensureDirectory("");
	}
	
	
	/**
	 * Sets created whenever the folder was missing, even if mkdirs fails, and sets failed only in
	 * that failing case.
	 */
	private void ensureDirectory(String subDir){
		
		File dir = new File(this.targetDir + subDir);
		
		if(!dir.isDirectory()){
			if(dir.mkdirs()){
				state.created = true;
				state.failed = false;
			}
			else
			{
				state.created = true;
				state.failed = true;
			}
		}
		else
		{
			state.created = false;
			state.failed = false;
		}
	}
	
	private void checkEntry(String name) throws IOException {
		// Entry paths are made by plain concatenation, so targetDir should end with a separator.
		// For "/data/out/", the parent of "/data/out/x" gives the prefix "/data/out/". An entry
		// "../y" resolves to "/data/y", fails the prefix test and ends extraction with failed set.
		File base = new File(this.targetDir + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		File entry = new File(this.targetDir + name).getCanonicalFile();
		if (!entry.getPath().startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + name);
		}
	}
	
	/**
	 * Unzips the zip archive into the target directory
	 */
	public final void extract(){
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) { 
            ZipEntry ze = null;
            
            while ((ze = zin.getNextEntry()) != null) {     
                        
                if(!ze.isDirectory()){
                	state.isDirEntry = false;
                	//create a new file
                	checkEntry(ze.getName());
            		state.entryPath = targetDir + ze.getName();
            		// An archive need not list the folders of its files, so the parent is made here.
            		new File(state.entryPath).getParentFile().mkdirs();
            		try (FileOutputStream fout = new FileOutputStream(state.entryPath)) {
						// read returns -1 at the end of the current entry, not of the archive.
						for (int c = zin.read(); c != -1; c = zin.read()) {
							fout.write(c);
						}
            		}
			
					zin.closeEntry();
                }
                else{
                	state.isDirEntry  = true;
                	//create a new folder
                	state.entryPath = ze.getName();
                	checkEntry(ze.getName());
                	ensureDirectory(ze.getName());            	
                
                // A folder that cannot be created stops extraction, leaving failed true.
                if(state.failed)
                	return;
                }
            }
        } 
        catch(Exception e) { 
            Log.e("Decompress", "unzip", e); 
            state.failed = true;
        } 
    }
}
