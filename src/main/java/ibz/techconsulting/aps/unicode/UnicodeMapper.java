/*
 * Looks up a number for the command byte that follows a prefix char, using parallel key/value
 * tables per prefix. lookupCode dispatches on the prefix: 27 and 31 share the ESC table through
 * lookupEscCode, 28 uses FS_MAP and 29 uses GS_MAP. Each table is scanned linearly and the first
 * matching key wins.
 */
package ibz.techconsulting.aps.unicode;

public final class UnicodeMapper {
	private static final char[] HEX_DIGITS =
		    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		        'A', 'B', 'C', 'D', 'E', 'F' };

	public static final String LIBRARY_VERSION = "APS Unicode Library" + " Ver. 1.0.2";
	
	/**
	 * Row 0 holds keys and row 1 holds values at the same index. Both rows must stay aligned,
	 * since a key row longer than its value row would index past it.
	 */
	private static final int[][] ESC_MAP =
		{{0x00, 0x76, 0x49, 0x6F, 0x4F, 0x73, 0x64, 0x6E, 0x6E, 0x6E, 0x6E, 0x25, 0x00, 0x00, 0x00, 0x00, 0x00, 0x63, 0x00, 0x00, 0x7B, 0x4A, 0x6A, 0x00, 0x24, 0x56, 0x6D, 0x69, 0x0C, 0x40, 0x4A, 0x64, 0x21, 0x4D, 0x2D, 0x45, 0x24, 0x00, 0x33, 0x5C, 0x20, 0x2A, 0x25, 0x44, 0x47, 0x4C, 0x52, 0x53, 0x54, 0x56, 0x61, 0x70, 0x74, 0x7B, 0x57, 0x4C }, // key 
		{2, 2, 2, 3, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 4, 0x63, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 2, 3, 4, 3, 5, 3, 0x20, 3, 2, 3, 2, 3, 3, 3, 5, 3, 3, 10, 3}}; // value

	/**
	 * Keys such as 0x42, 0x4C and 0x50 appear twice; a lookup returns the value at the first
	 * occurrence.
	 */
	private static final int[][] GS_MAP =
		{{0x2F, 0x73, 0x44, 0x42, 0x4F, 0x6F, 0x70, 0x50, 0x4D, 0x63, 0x41, 0x00, 0x00, 0x00, 0x00, 0x52, 0x4C, 0x45, 0x54, 0x59, 0x58, 0x78, 0x42, 0x5C, 0x6B, 0x77, 0x68, 0x48, 0x56, 0x21, 0x24, 0x4C, 0x50, 0x57, 0x66, 0x3A, 0x5E, 0x76 }, // key 
		{3, 4, 3, 3, 4, 2, 3, 4, 4, 3, 0x63, 0x63, 3, 3, 3, 3, 3, 2, 4, 4, 4, 4, 3, 4, 0x20, 3, 3, 3, 4, 3, 4, 4, 4, 4, 3, 0x63, 0x63, 0x63 }}; // value
	
	private static final int[][] FS_MAP =
		{{0x21, 0x26, 0x2E, 0x2D, 0x53, 0x57}, 	// key 
		{3, 2, 2, 3, 4, 3 }}; 					// value 
	
	/**
	 * Stops at the first hit, so a repeated key such as 0x00 returns the value of its first entry,
	 * 2; a byte with no entry returns -1.
	 */
	private static int lookupEscCode(char aData){
		int code = -1;
		for (int j = 0; j < ESC_MAP[0].length; j++){
			if (ESC_MAP[0][j] == aData) {
				code = ESC_MAP[1][j];
				break;
			}
		}
		return code;
	}

	public static int lookupCode(char prefix, char aData){
		int code = -1;
		switch (prefix){
			case 27:
				code = lookupEscCode(aData);
				break;
			case 28:
				for (int j = 0; j < FS_MAP[0].length; j++){
					if (FS_MAP[0][j] == aData) {
						code = FS_MAP[1][j];
						break;
					}
				}
				break;
			case 29:
				for (int j = 0; j < GS_MAP[0].length; j++){
					if (GS_MAP[0][j] == aData) {
						code = GS_MAP[1][j];
						break;
					}
				}
				break;
			case 31:
				code = lookupEscCode(aData);
				break;
			// Prefixes other than 27, 28, 29 and 31 return 0, unlike the -1 returned when a listed
			// prefix has no entry for the byte.
			default :
				code = 0;
		}
		return code;
	}
}
