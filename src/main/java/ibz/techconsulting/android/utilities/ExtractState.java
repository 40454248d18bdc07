package ibz.techconsulting.android.utilities;

/**
 * Mutable progress record of one ZipExtractor. Its fields are overwritten for each entry, so they
 * describe only the most recent one.
 */
public final class ExtractState
{
	final ZipExtractor owner;
	
	/**
	 * the zip file to extract
	 */
	public String zipPath;
	
	/**
	 * the target directory for unzipped files extraction
	 */
	public String targetDir;
	
	/**
	 * flag indicating an error 
	 * condition during extraction
	 */
	public boolean failed;
	
	/**
	 * true if the last checked directory
	 * did not exist and creation was attempted
	 */
	public boolean created;
	
	/**
	 * contains the current file path
	 * during list Enumeration
	 */
	public String entryPath;
	
	/**
	 * flag indicating the current state
	 * is a dir path, verse versa is file
	 */
	public boolean isDirEntry;
	
	
	/**
	 * For files entryPath holds targetDir plus the entry name. For directories it holds the entry
	 * name alone.
	 */
	public ExtractState(ZipExtractor owner){
		this.owner = owner;
		zipPath = "";
		targetDir = "";
		created = false;
		failed = false;
		entryPath = "";
		isDirEntry = false;
	}
}
