package ibz.techconsulting.android.utilities;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * This class takes care of loading a
 * family of fonts in all of its glyphs i.e:
 * thin, bold, light etc.
 */

public final class TypefaceSet {
	 
	/**
	 * Each flag is a distinct power of two, so styles can be OR-ed. For example STYLE_REGULAR |
	 * STYLE_BOLD = 33 loads the Regular and Bold files.
	 */
	public static int STYLE_REGULAR = 1;
	public static int STYLE_THIN = 2;
	public static int STYLE_LIGHT = 4;
	public static int STYLE_CONDENSED = 8;
	public static int STYLE_MEDIUM = 16;
	public static int STYLE_BOLD = 32;
    public static int STYLE_BLACK = 64;
    public static int STYLE_ITALIC = 128;

	private Typeface boldTypeface;
	private Typeface blackTypeface;
	private Typeface condensedTypeface;
	private Typeface lightTypeface;
	private Typeface mediumTypeface;
	private Typeface regularTypeface;
	private Typeface thinTypeface;
    
    
    /**
     * Add support for italic glyph
     */
    private Typeface italicTypeface;
	
	
	/**
	 * Inizializes font instances references
	 * Note: Fonts assets locations are relative to the assets folder.
	 * i.e. fonts/{family}-{style}.ttf
	 * @param assetManager should be an instance of the parent activity assets
	 * @param promptCaseFontName should be a valid prompt case font name i.e. HelveticaNeue
	 * @param fontStyles should be an "OR" flaged value of all requested font weights
	 */
	public TypefaceSet(AssetManager assetManager,String promptCaseFontName, int fontStyles){

		// Each set bit loads fonts/{name}-{Style}.ttf from assets. "HelveticaNeue" with STYLE_BOLD
		// reads fonts/HelveticaNeue-Bold.ttf. Styles whose bit is clear leave their field null.
		if((fontStyles & STYLE_BLACK)==STYLE_BLACK)
			blackTypeface = Typeface.createFromAsset(assetManager,"fonts/" + promptCaseFontName + "-Black.ttf");

		if((fontStyles & STYLE_BOLD)==STYLE_BOLD)
			boldTypeface = Typeface.createFromAsset(assetManager,"fonts/" + promptCaseFontName + "-Bold.ttf");

		if((fontStyles & STYLE_CONDENSED)==STYLE_CONDENSED)
			condensedTypeface = Typeface.createFromAsset(assetManager,"fonts/" + promptCaseFontName + "-Condensed.ttf");

		if((fontStyles & STYLE_LIGHT)==STYLE_LIGHT)
			lightTypeface = Typeface.createFromAsset(assetManager,"fonts/" + promptCaseFontName + "-Light.ttf");

		if((fontStyles & STYLE_MEDIUM)==STYLE_MEDIUM)
			mediumTypeface = Typeface.createFromAsset(assetManager,"fonts/" + promptCaseFontName + "-Medium.ttf");

		if((fontStyles & STYLE_REGULAR)==STYLE_REGULAR)
			regularTypeface = Typeface.createFromAsset(assetManager,"fonts/" + promptCaseFontName + "-Regular.ttf");

		if((fontStyles & STYLE_THIN)==STYLE_THIN)
			thinTypeface = Typeface.createFromAsset(assetManager,"fonts/" + promptCaseFontName + "-Thin.ttf");

        if((fontStyles & STYLE_ITALIC)==STYLE_ITALIC)
            italicTypeface = Typeface.createFromAsset(assetManager,"fonts/" + promptCaseFontName + "-Italic.ttf");


    }
	
	//#region accessors
	
	public Typeface getBlack() {
		// Getters return null for any style not requested in the constructor.
		return blackTypeface;
	}

	public Typeface getBold() {
		return boldTypeface;
	}

	public Typeface getCondensed() {
		return condensedTypeface;
	}

	public Typeface getLight() {
		return lightTypeface;
	}

	public Typeface getMedium() {
		return mediumTypeface;
	}

	public Typeface getRegular() {
		return regularTypeface;
	}

	public Typeface getThin() {
		return thinTypeface;
	}
	
	//#endregion
}
