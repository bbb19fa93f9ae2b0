/*
 * Static helpers for the app's settings screens: they locate a user-chosen icon folder, check that
 * it holds all 42 expected PNGs, build icon file paths and text ids for six balls, and keep a
 * FaceBallNames.txt file of key=value pairs whose non-empty values replace the default ball names
 * in displayed texts. The only shared state is the static directory string. setDirectory sets it
 * after validation, and loadDirectoryPref sets it without any check. Most methods resolve it on
 * each call through resolveDirectory and return null, 1 or default values when the folder is
 * missing. prepareIconDirectory can seed a default folder from app resources, but it does not
 * point directory at that folder, so a caller must set it afterwards.
 */
package de.jalralor.movingbunnies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import de.jalralor.faceBalls.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public final class PrefsHelper {

	/**
	 * Folder of the icon set, read by resolveDirectory and used as-is by getIconFileName; an empty
	 * string means no folder is chosen.
	 */
	private static String directory = "";

    /**
     * Fills modeInfo with the path, label and description of one single mode, taking the
     * selection-list label (pref_selectSingleMode_modeN) rather than the checkbox title.
     */
    public static int fillModeInfoPaths(Context context, int modeId, String[] modeInfo) {
        return fillModeInfoWithMode(context, modeId, modeInfo, true);
    }
    
    /**
     * Writes six title ids and six description ids into the caller's arrays, which must hold at
     * least six entries each, and returns the six bundled drawable ids. It reads only the ids and
     * never resolves them; fillBunTexts resolves the same ids to strings.
     */
    public static int[] fillBunResIds(boolean isSingleMode, int singleModeId, int[] bunTitles, int[] bunSummary) {
		// Called without resources, prepareIconDirectory only checks and never seeds. A missing
		// folder or an incomplete icon set overrides both arguments and forces single mode 7,
		// whatever the caller asked for.
		if (!prepareIconDirectory(null, null)) {
			isSingleMode = true;
			singleModeId = 7;
		}
		// Multi mode uses one shared set of twelve ids regardless of singleModeId.
		if (!isSingleMode) {
			bunTitles[0] = R.string.pref_title_bun1;
			bunTitles[1] = R.string.pref_title_bun2;
			bunTitles[2] = R.string.pref_title_bun3;
			bunTitles[3] = R.string.pref_title_bun4;
			bunTitles[4] = R.string.pref_title_bun5;
			bunTitles[5] = R.string.pref_title_bun6;
			bunSummary[0] = R.string.pref_description_bun1;
			bunSummary[1] = R.string.pref_description_bun2;
			bunSummary[2] = R.string.pref_description_bun3;
			bunSummary[3] = R.string.pref_description_bun4;
			bunSummary[4] = R.string.pref_description_bun5;
			bunSummary[5] = R.string.pref_description_bun6;
		} else {
			// Modes 2 to 7 each have their own ids; any other value, including 1, 0 and negatives,
			// falls to the mode-1 ids in the default branch.
			switch (singleModeId) {
			case 2:
				bunTitles[0] = R.string.pref_title_bun1_singleMode2;
				bunTitles[1] = R.string.pref_title_bun2_singleMode2;
				bunTitles[2] = R.string.pref_title_bun3_singleMode2;
				bunTitles[3] = R.string.pref_title_bun4_singleMode2;
				bunTitles[4] = R.string.pref_title_bun5_singleMode2;
				bunTitles[5] = R.string.pref_title_bun6_singleMode2;
				bunSummary[0] = R.string.pref_description_bun1_singleMode2;
				bunSummary[1] = R.string.pref_description_bun2_singleMode2;
				bunSummary[2] = R.string.pref_description_bun3_singleMode2;
				bunSummary[3] = R.string.pref_description_bun4_singleMode2;
				bunSummary[4] = R.string.pref_description_bun5_singleMode2;
				bunSummary[5] = R.string.pref_description_bun6_singleMode2;
				break;
			case 3:
				bunTitles[0] = R.string.pref_title_bun1_singleMode3;
				bunTitles[1] = R.string.pref_title_bun2_singleMode3;
				bunTitles[2] = R.string.pref_title_bun3_singleMode3;
				bunTitles[3] = R.string.pref_title_bun4_singleMode3;
				bunTitles[4] = R.string.pref_title_bun5_singleMode3;
				bunTitles[5] = R.string.pref_title_bun6_singleMode3;
				bunSummary[0] = R.string.pref_description_bun1_singleMode3;
				bunSummary[1] = R.string.pref_description_bun2_singleMode3;
				bunSummary[2] = R.string.pref_description_bun3_singleMode3;
				bunSummary[3] = R.string.pref_description_bun4_singleMode3;
				bunSummary[4] = R.string.pref_description_bun5_singleMode3;
				bunSummary[5] = R.string.pref_description_bun6_singleMode3;
				break;
			case 4:
				bunTitles[0] = R.string.pref_title_bun1_singleMode4;
				bunTitles[1] = R.string.pref_title_bun2_singleMode4;
				bunTitles[2] = R.string.pref_title_bun3_singleMode4;
				bunTitles[3] = R.string.pref_title_bun4_singleMode4;
				bunTitles[4] = R.string.pref_title_bun5_singleMode4;
				bunTitles[5] = R.string.pref_title_bun6_singleMode4;
				bunSummary[0] = R.string.pref_description_bun1_singleMode4;
				bunSummary[1] = R.string.pref_description_bun2_singleMode4;
				bunSummary[2] = R.string.pref_description_bun3_singleMode4;
				bunSummary[3] = R.string.pref_description_bun4_singleMode4;
				bunSummary[4] = R.string.pref_description_bun5_singleMode4;
				bunSummary[5] = R.string.pref_description_bun6_singleMode4;
				break;
			case 5:
				bunTitles[0] = R.string.pref_title_bun1_singleMode5;
				bunTitles[1] = R.string.pref_title_bun2_singleMode5;
				bunTitles[2] = R.string.pref_title_bun3_singleMode5;
				bunTitles[3] = R.string.pref_title_bun4_singleMode5;
				bunTitles[4] = R.string.pref_title_bun5_singleMode5;
				bunTitles[5] = R.string.pref_title_bun6_singleMode5;
				bunSummary[0] = R.string.pref_description_bun1_singleMode5;
				bunSummary[1] = R.string.pref_description_bun2_singleMode5;
				bunSummary[2] = R.string.pref_description_bun3_singleMode5;
				bunSummary[3] = R.string.pref_description_bun4_singleMode5;
				bunSummary[4] = R.string.pref_description_bun5_singleMode5;
				bunSummary[5] = R.string.pref_description_bun6_singleMode5;
				break;
			case 6:
				bunTitles[0] = R.string.pref_title_bun1_singleMode6;
				bunTitles[1] = R.string.pref_title_bun2_singleMode6;
				bunTitles[2] = R.string.pref_title_bun3_singleMode6;
				bunTitles[3] = R.string.pref_title_bun4_singleMode6;
				bunTitles[4] = R.string.pref_title_bun5_singleMode6;
				bunTitles[5] = R.string.pref_title_bun6_singleMode6;
				bunSummary[0] = R.string.pref_description_bun1_singleMode6;
				bunSummary[1] = R.string.pref_description_bun2_singleMode6;
				bunSummary[2] = R.string.pref_description_bun3_singleMode6;
				bunSummary[3] = R.string.pref_description_bun4_singleMode6;
				bunSummary[4] = R.string.pref_description_bun5_singleMode6;
				bunSummary[5] = R.string.pref_description_bun6_singleMode6;
				break;
			case 7:
				bunTitles[0] = R.string.pref_title_bun1_singleMode7;
				bunTitles[1] = R.string.pref_title_bun2_singleMode7;
				bunTitles[2] = R.string.pref_title_bun3_singleMode7;
				bunTitles[3] = R.string.pref_title_bun4_singleMode7;
				bunTitles[4] = R.string.pref_title_bun5_singleMode7;
				bunTitles[5] = R.string.pref_title_bun6_singleMode7;
				bunSummary[0] = R.string.pref_description_bun1_singleMode7;
				bunSummary[1] = R.string.pref_description_bun2_singleMode7;
				bunSummary[2] = R.string.pref_description_bun3_singleMode7;
				bunSummary[3] = R.string.pref_description_bun4_singleMode7;
				bunSummary[4] = R.string.pref_description_bun5_singleMode7;
				bunSummary[5] = R.string.pref_description_bun6_singleMode7;
				break;
			default:
				bunTitles[0] = R.string.pref_title_bun1_singleMode1;
				bunTitles[1] = R.string.pref_title_bun2_singleMode1;
				bunTitles[2] = R.string.pref_title_bun3_singleMode1;
				bunTitles[3] = R.string.pref_title_bun4_singleMode1;
				bunTitles[4] = R.string.pref_title_bun5_singleMode1;
				bunTitles[5] = R.string.pref_title_bun6_singleMode1;
				bunSummary[0] = R.string.pref_description_bun1_singleMode1;
				bunSummary[1] = R.string.pref_description_bun2_singleMode1;
				bunSummary[2] = R.string.pref_description_bun3_singleMode1;
				bunSummary[3] = R.string.pref_description_bun4_singleMode1;
				bunSummary[4] = R.string.pref_description_bun5_singleMode1;
				bunSummary[5] = R.string.pref_description_bun6_singleMode1;
				break;
			}
		}
		// The returned drawable ids do not depend on the mode or on the folder check above.
		return getDefaultIconResIds();
	}
	
	/**
	 * Resolves the six titles and six descriptions for the given mode into the caller's arrays,
	 * applies the custom ball names, and returns the icon file paths for the same mode. It needs a
	 * non-null context and arrays of length six or more, and it returns null when no icon folder
	 * resolves, even though the arrays were filled.
	 */
	public static String[] fillBunTexts(Context context, boolean isSingleMode, int singleModeId, String[] bunTitles, String[] bunSummary) {
		Resources res = context.getResources();
		if (!isSingleMode) {
			bunTitles[0] = res.getString(R.string.pref_title_bun1);
			bunTitles[1] = res.getString(R.string.pref_title_bun2);
			bunTitles[2] = res.getString(R.string.pref_title_bun3);
			bunTitles[3] = res.getString(R.string.pref_title_bun4);
			bunTitles[4] = res.getString(R.string.pref_title_bun5);
			bunTitles[5] = res.getString(R.string.pref_title_bun6);
			bunSummary[0] = res.getString(R.string.pref_description_bun1);
			bunSummary[1] = res.getString(R.string.pref_description_bun2);
			bunSummary[2] = res.getString(R.string.pref_description_bun3);
			bunSummary[3] = res.getString(R.string.pref_description_bun4);
			bunSummary[4] = res.getString(R.string.pref_description_bun5);
			bunSummary[5] = res.getString(R.string.pref_description_bun6);
		} else {
			// Unlike fillBunResIds, there is no case 7 here, so mode 7 gets the mode-1 texts from
			// the default branch.
			switch (singleModeId) {
			case 2:
				bunTitles[0] = res.getString(R.string.pref_title_bun1_singleMode2);
				bunTitles[1] = res.getString(R.string.pref_title_bun2_singleMode2);
				bunTitles[2] = res.getString(R.string.pref_title_bun3_singleMode2);
				bunTitles[3] = res.getString(R.string.pref_title_bun4_singleMode2);
				bunTitles[4] = res.getString(R.string.pref_title_bun5_singleMode2);
				bunTitles[5] = res.getString(R.string.pref_title_bun6_singleMode2);
				bunSummary[0] = res.getString(R.string.pref_description_bun1_singleMode2);
				bunSummary[1] = res.getString(R.string.pref_description_bun2_singleMode2);
				bunSummary[2] = res.getString(R.string.pref_description_bun3_singleMode2);
				bunSummary[3] = res.getString(R.string.pref_description_bun4_singleMode2);
				bunSummary[4] = res.getString(R.string.pref_description_bun5_singleMode2);
				bunSummary[5] = res.getString(R.string.pref_description_bun6_singleMode2);
				break;
			case 3:
				bunTitles[0] = res.getString(R.string.pref_title_bun1_singleMode3);
				bunTitles[1] = res.getString(R.string.pref_title_bun2_singleMode3);
				bunTitles[2] = res.getString(R.string.pref_title_bun3_singleMode3);
				bunTitles[3] = res.getString(R.string.pref_title_bun4_singleMode3);
				bunTitles[4] = res.getString(R.string.pref_title_bun5_singleMode3);
				bunTitles[5] = res.getString(R.string.pref_title_bun6_singleMode3);
				bunSummary[0] = res.getString(R.string.pref_description_bun1_singleMode3);
				bunSummary[1] = res.getString(R.string.pref_description_bun2_singleMode3);
				bunSummary[2] = res.getString(R.string.pref_description_bun3_singleMode3);
				bunSummary[3] = res.getString(R.string.pref_description_bun4_singleMode3);
				bunSummary[4] = res.getString(R.string.pref_description_bun5_singleMode3);
				bunSummary[5] = res.getString(R.string.pref_description_bun6_singleMode3);
				break;
			case 4:
				bunTitles[0] = res.getString(R.string.pref_title_bun1_singleMode4);
				bunTitles[1] = res.getString(R.string.pref_title_bun2_singleMode4);
				bunTitles[2] = res.getString(R.string.pref_title_bun3_singleMode4);
				bunTitles[3] = res.getString(R.string.pref_title_bun4_singleMode4);
				bunTitles[4] = res.getString(R.string.pref_title_bun5_singleMode4);
				bunTitles[5] = res.getString(R.string.pref_title_bun6_singleMode4);
				bunSummary[0] = res.getString(R.string.pref_description_bun1_singleMode4);
				bunSummary[1] = res.getString(R.string.pref_description_bun2_singleMode4);
				bunSummary[2] = res.getString(R.string.pref_description_bun3_singleMode4);
				bunSummary[3] = res.getString(R.string.pref_description_bun4_singleMode4);
				bunSummary[4] = res.getString(R.string.pref_description_bun5_singleMode4);
				bunSummary[5] = res.getString(R.string.pref_description_bun6_singleMode4);
				break;
			case 5:
				bunTitles[0] = res.getString(R.string.pref_title_bun1_singleMode5);
				bunTitles[1] = res.getString(R.string.pref_title_bun2_singleMode5);
				bunTitles[2] = res.getString(R.string.pref_title_bun3_singleMode5);
				bunTitles[3] = res.getString(R.string.pref_title_bun4_singleMode5);
				bunTitles[4] = res.getString(R.string.pref_title_bun5_singleMode5);
				bunTitles[5] = res.getString(R.string.pref_title_bun6_singleMode5);
				bunSummary[0] = res.getString(R.string.pref_description_bun1_singleMode5);
				bunSummary[1] = res.getString(R.string.pref_description_bun2_singleMode5);
				bunSummary[2] = res.getString(R.string.pref_description_bun3_singleMode5);
				bunSummary[3] = res.getString(R.string.pref_description_bun4_singleMode5);
				bunSummary[4] = res.getString(R.string.pref_description_bun5_singleMode5);
				bunSummary[5] = res.getString(R.string.pref_description_bun6_singleMode5);
				break;
			case 6:
				bunTitles[0] = res.getString(R.string.pref_title_bun1_singleMode6);
				bunTitles[1] = res.getString(R.string.pref_title_bun2_singleMode6);
				bunTitles[2] = res.getString(R.string.pref_title_bun3_singleMode6);
				bunTitles[3] = res.getString(R.string.pref_title_bun4_singleMode6);
				bunTitles[4] = res.getString(R.string.pref_title_bun5_singleMode6);
				bunTitles[5] = res.getString(R.string.pref_title_bun6_singleMode6);
				bunSummary[0] = res.getString(R.string.pref_description_bun1_singleMode6);
				bunSummary[1] = res.getString(R.string.pref_description_bun2_singleMode6);
				bunSummary[2] = res.getString(R.string.pref_description_bun3_singleMode6);
				bunSummary[3] = res.getString(R.string.pref_description_bun4_singleMode6);
				bunSummary[4] = res.getString(R.string.pref_description_bun5_singleMode6);
				bunSummary[5] = res.getString(R.string.pref_description_bun6_singleMode6);
				break;
			default:
				bunTitles[0] = res.getString(R.string.pref_title_bun1_singleMode1);
				bunTitles[1] = res.getString(R.string.pref_title_bun2_singleMode1);
				bunTitles[2] = res.getString(R.string.pref_title_bun3_singleMode1);
				bunTitles[3] = res.getString(R.string.pref_title_bun4_singleMode1);
				bunTitles[4] = res.getString(R.string.pref_title_bun5_singleMode1);
				bunTitles[5] = res.getString(R.string.pref_title_bun6_singleMode1);
				bunSummary[0] = res.getString(R.string.pref_description_bun1_singleMode1);
				bunSummary[1] = res.getString(R.string.pref_description_bun2_singleMode1);
				bunSummary[2] = res.getString(R.string.pref_description_bun3_singleMode1);
				bunSummary[3] = res.getString(R.string.pref_description_bun4_singleMode1);
				bunSummary[4] = res.getString(R.string.pref_description_bun5_singleMode1);
				bunSummary[5] = res.getString(R.string.pref_description_bun6_singleMode1);
				break;
			}
		}
		// Names are replaced only after every slot is filled, since applyFaceBallNames calls
		// replace on each entry and a null entry would throw.
		applyFaceBallNames(context, bunTitles);
        applyFaceBallNames(context, bunSummary);
		// The path layout comes from getIconPaths, so it follows the same mode rules as the texts
		// except that mode 7 and unknown ids use set 1 there too.
		return getIconPaths(isSingleMode, singleModeId);
	}
    
    /**
     * Builds six absolute PNG paths in the ball order gruen, gelb, blau, rot, lila, orange, the
     * same order as getDefaultIconResIds. It returns null when the directory field does not name
     * an existing folder. It does not check that the files exist; hasAllIcons does that.
     */
    public static String[] getIconPaths(boolean isSingleMode, int singleModeId) {
		File iconDir = resolveDirectory();
		if (iconDir == null)
			return null;
		String result[] = new String[6];
		String path = iconDir.getPath() + "/";
		// Multi mode takes ball i from set i+1 in that ball's color. For example, ball 0 is
		// icon1_gruen.png and ball 3 is icon4_rot.png.
		if (!isSingleMode) {
			result[0] = path + "icon1_gruen.png";
			result[1] = path + "icon2_gelb.png";
			result[2] = path + "icon3_blau.png";
			result[3] = path + "icon4_rot.png";
			result[4] = path + "icon5_lila.png";
			result[5] = path + "icon6_orange.png";
		} else {
			// Single mode takes all six balls from one set. Mode 3 yields icon3_gruen.png through
			// icon3_orange.png, and mode 7 or any value outside 2 to 6 falls back to set 1.
			switch (singleModeId) {
			case 2:
				result[0] = path + "icon2_gruen.png";
				result[1] = path + "icon2_gelb.png";
				result[2] = path + "icon2_blau.png";
				result[3] = path + "icon2_rot.png";
				result[4] = path + "icon2_lila.png";
				result[5] = path + "icon2_orange.png";
				break;
			case 3:
				result[0] = path + "icon3_gruen.png";
				result[1] = path + "icon3_gelb.png";
				result[2] = path + "icon3_blau.png";
				result[3] = path + "icon3_rot.png";
				result[4] = path + "icon3_lila.png";
				result[5] = path + "icon3_orange.png";
				break;
			case 4:
				result[0] = path + "icon4_gruen.png";
				result[1] = path + "icon4_gelb.png";
				result[2] = path + "icon4_blau.png";
				result[3] = path + "icon4_rot.png";
				result[4] = path + "icon4_lila.png";
				result[5] = path + "icon4_orange.png";
				break;
			case 5:
				result[0] = path + "icon5_gruen.png";
				result[1] = path + "icon5_gelb.png";
				result[2] = path + "icon5_blau.png";
				result[3] = path + "icon5_rot.png";
				result[4] = path + "icon5_lila.png";
				result[5] = path + "icon5_orange.png";
				break;
			case 6:
				result[0] = path + "icon6_gruen.png";
				result[1] = path + "icon6_gelb.png";
				result[2] = path + "icon6_blau.png";
				result[3] = path + "icon6_rot.png";
				result[4] = path + "icon6_lila.png";
				result[5] = path + "icon6_orange.png";
				break;
			default:
				result[0] = path + "icon1_gruen.png";
				result[1] = path + "icon1_gelb.png";
				result[2] = path + "icon1_blau.png";
				result[3] = path + "icon1_rot.png";
				result[4] = path + "icon1_lila.png";
				result[5] = path + "icon1_orange.png";
				break;
			}
		}
		return result;
	}

    /**
     * Same as fillModeInfoPaths, but the label is the checkbox title
     * (pref_title_singleModeCheckBoxN) instead of the selection-list label.
     */
    public static int fillModeInfo(Context context, int modeId, String[] modeInfo) {
        return fillModeInfoWithMode(context, modeId, modeInfo, false);
    }
    
    /**
     * Reports whether the current icon folder resolves and holds all 42 icons. When it does not
     * resolve and both arguments are given, it seeds a FaceBallsDefault folder as a side effect.
     * Passing null for either argument makes it a pure check, which is how fillBunResIds uses it.
     */
    public static boolean prepareIconDirectory(Resources res, Context context) {
		File iconDir = resolveDirectory();
		if (iconDir == null) {
			if (res != null && context != null) {
				// The default folder sits under the app's external Pictures files directory and is
				// built by string concatenation of that directory and the folder name.
				File defaultDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/FaceBallsDefault");
				boolean dirExists = defaultDir.exists() && defaultDir.isDirectory();
				// An existing folder is reused. Both copyDefaultIcons and createFaceBallNameFile
				// skip files that already exist, so a partly seeded folder is filled in on a later
				// call without overwriting anything.
				if (dirExists || defaultDir.mkdir()) {
					copyDefaultIcons(defaultDir.getPath(), res);
					createFaceBallNameFile(defaultDir.getPath());
				}
			}
			// Returns false even after seeding, because the directory field still does not point
			// at the new folder; the caller must set it and check again.
			return false;
		}
		// Reached only when the directory resolves, so a folder that exists but lacks some icons
		// also gives false.
		return hasAllIcons(iconDir);
	}
    
    public static String getPublicKey() {
		return "YOUR_LICENSE_PUBLIC_KEY";
	}

	/**
	 * Serialises the map as one key=value line per entry, each ending in a newline. The line order
	 * follows HashMap iteration and so need not match the order the file was read in.
	 */
	private static String mapToText(HashMap<String, String> map) {
		String text = "";
		Set<String> keys = map.keySet();
		for (String key : keys) {
			text += key + "=" + map.get(key) + "\n";
		}
		return text;
	}

	/**
	 * Parses FaceBallNames.txt from the current icon folder into a map of key to replacement name.
	 * It returns null when the folder does not resolve, the file is missing or unreadable, or
	 * reading throws. A non-null context only adds a short toast with the exception message.
	 */
	private static HashMap<String, String> readFaceBallNames(Context context) {
		File iconDir = resolveDirectory();
		if (iconDir == null)
			return null;
		File file = new File(iconDir.getPath() + "/FaceBallNames.txt");
		if (!file.exists() || !file.canRead()) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			BufferedReader r = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = r.readLine()) != null) {
				// split drops trailing empty strings, so "FaceBall1=" gives one part and maps to
				// an empty value, and "FaceBall2=Tom" gives two parts, Tom. "a=b=c" gives three
				// parts and is skipped. A blank line gives one empty part and adds the key "",
				// which makes the map size differ from six.
				String[] parts = line.split("=");
				if (parts.length == 1)
					map.put(parts[0].trim(), "");
				else if (parts.length == 2)
					map.put(parts[0].trim(), parts[1].trim());
			}
			r.close();
			return map;
		} catch (Exception e) {
			// Errors are shown only when a context is available; getFaceBallName passes null, so
			// it stays silent.
			if (context != null)
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
		}
		return null;
	}

	/**
	 * Returns the display name for ball number 1 to 6: FaceBallN, replaced by the name stored in
	 * the file when that entry is non-empty. Any number outside 1 to 6 throws
	 * ArrayIndexOutOfBoundsException at the array access below.
	 */
	public static String getFaceBallName(int number) {
		String names[] = new String[6];
		for (int i = 0; i < 6; ++i) {
			names[i] = "FaceBall" + String.valueOf(i + 1);
		}
		applyFaceBallNames(null, names);
		// number is 1-based while the array is 0-based, so number 1 reads names[0].
		return names[number - 1];
	}

	/**
	 * Rewrites each string in place, replacing every occurrence of a key such as FaceBall2 with
	 * its stored name. It needs every entry in strings to be non-null. Nothing changes when the
	 * name file cannot be read.
	 */
	private static void applyFaceBallNames(Context context, String[] strings) {
		HashMap<String, String> names = readFaceBallNames(context);
		// The file counts only when it holds exactly six entries; a blank line or an extra key
		// disables every replacement, not just the faulty one.
		if (names == null || names.size() != 6)
			return;
		Set<String> oldNames = names.keySet();
		for (String key : oldNames) {
			// Empty values mean no custom name was set, so the default text is left alone for that
			// key.
			if (!names.get(key).isEmpty()) {
				for (int i = 0; i < strings.length; ++i) {
					// Example: with FaceBall2=Tom, "FaceBall2 jumps" becomes "Tom jumps". Keys are
					// applied in HashMap order, so a stored name that contains another key may be
					// replaced again or not, depending on that order.
					strings[i] = strings[i].replace(key, names.get(key));
				}
			}
		}
	}

	/**
	 * Stores a new display name for ball 1 to 6 by rewriting the whole name file. It does nothing
	 * when the number is out of range or when the file cannot be read, does not have exactly six
	 * entries, or lacks the key FaceBallN. Write errors are swallowed, so the caller cannot tell
	 * whether the name was saved.
	 */
	public static void setFaceBallName(Context context, int faceBallNumber,
			String name) {
		if (faceBallNumber <= 0 || faceBallNumber > 6)
			return;
		String oldName = "FaceBall" + String.valueOf(faceBallNumber);
		HashMap<String, String> names = readFaceBallNames(context);
		// The key must already exist, so this method never adds entries; a file created by
		// createFaceBallNameFile satisfies this.
		if (names == null || names.size() != 6 || !names.containsKey(oldName))
			return;
		// '=' and line breaks would split the line on reading, so they become spaces.
		names.put(oldName, name.replaceAll("[=\\r\\n]", " "));
		try {
			// The file is rebuilt from the map, so line order may change and any lines that
			// readFaceBallNames skipped are lost.
			String output = mapToText(names);
			File iconDir = resolveDirectory();
			if (iconDir != null) {
				File file = new File(iconDir.getPath() + "/FaceBallNames.txt");
				OutputStream out = new FileOutputStream(file.getPath());
				out.write(output.getBytes());
				out.close();
			}
		} catch (Exception e) {
			// Ignore - just don't write to file
		}
	}

	/**
	 * Sets the shared folder only after isValidDirectory passes, and returns false otherwise,
	 * leaving the previous value in place.
	 */
	public static boolean setDirectory(String directory) {
		if (!isValidDirectory(directory))
			return false;
		PrefsHelper.directory = directory;
		return true;
	}
	
	/**
	 * True only when the path is an existing directory containing all 42 icon files that
	 * hasAllIcons requires.
	 */
	public static boolean isValidDirectory(String iconDirectory) {
		File iconDir = new File(iconDirectory);
		return iconDir.isDirectory() && hasAllIcons(iconDir);
	}
	
	/**
	 * Stores whatever the preference holds, including the default value, without checking it. A
	 * value that names no folder makes resolveDirectory return null, so path methods return null
	 * and mode methods fall back to 1.
	 */
	public static String loadDirectoryPref(SharedPreferences prefs, String prefKey, String defaultValue) {
		directory = prefs.getString(prefKey, defaultValue);
		return directory;
	}
	
	/**
	 * Normalises a null field to an empty string before returning it.
	 */
	public static String getDirectory() {
		if (directory == null)
			directory = "";
		return directory;
	}

	/**
	 * Checks for the 42 required names: sets 1 to 6 in each of the six colors (36 files) plus six
	 * singlemode files. Extra files are ignored, and names are compared as full paths built with
	 * the same prefix on both sides.
	 */
	private static boolean hasAllIcons(File iconDir) {
		if (!iconDir.exists())
			return false;
		String dir = iconDir.getPath() + "/";
		HashMap<String, Boolean> bunIcons = new HashMap<String, Boolean>();
		bunIcons.put(dir + "icon1_blau.png", false);
		bunIcons.put(dir + "icon2_blau.png", false);
		bunIcons.put(dir + "icon3_blau.png", false);
		bunIcons.put(dir + "icon4_blau.png", false);
		bunIcons.put(dir + "icon5_blau.png", false);
		bunIcons.put(dir + "icon6_blau.png", false);
		bunIcons.put(dir + "icon1_gelb.png", false);
		bunIcons.put(dir + "icon2_gelb.png", false);
		bunIcons.put(dir + "icon3_gelb.png", false);
		bunIcons.put(dir + "icon4_gelb.png", false);
		bunIcons.put(dir + "icon5_gelb.png", false);
		bunIcons.put(dir + "icon6_gelb.png", false);
		bunIcons.put(dir + "icon1_gruen.png", false);
		bunIcons.put(dir + "icon2_gruen.png", false);
		bunIcons.put(dir + "icon3_gruen.png", false);
		bunIcons.put(dir + "icon4_gruen.png", false);
		bunIcons.put(dir + "icon5_gruen.png", false);
		bunIcons.put(dir + "icon6_gruen.png", false);
		bunIcons.put(dir + "icon1_lila.png", false);
		bunIcons.put(dir + "icon2_lila.png", false);
		bunIcons.put(dir + "icon3_lila.png", false);
		bunIcons.put(dir + "icon4_lila.png", false);
		bunIcons.put(dir + "icon5_lila.png", false);
		bunIcons.put(dir + "icon6_lila.png", false);
		bunIcons.put(dir + "icon1_orange.png", false);
		bunIcons.put(dir + "icon2_orange.png", false);
		bunIcons.put(dir + "icon3_orange.png", false);
		bunIcons.put(dir + "icon4_orange.png", false);
		bunIcons.put(dir + "icon5_orange.png", false);
		bunIcons.put(dir + "icon6_orange.png", false);
		bunIcons.put(dir + "icon1_rot.png", false);
		bunIcons.put(dir + "icon2_rot.png", false);
		bunIcons.put(dir + "icon3_rot.png", false);
		bunIcons.put(dir + "icon4_rot.png", false);
		bunIcons.put(dir + "icon5_rot.png", false);
		bunIcons.put(dir + "icon6_rot.png", false);
		bunIcons.put(dir + "icon1_singlemode.png", false);
		bunIcons.put(dir + "icon2_singlemode.png", false);
		bunIcons.put(dir + "icon3_singlemode.png", false);
		bunIcons.put(dir + "icon4_singlemode.png", false);
		bunIcons.put(dir + "icon5_singlemode.png", false);
		bunIcons.put(dir + "icon6_singlemode.png", false);
		// list returns null when the path is not a readable directory or an I/O error occurs,
		// which counts as missing icons.
		String[] files = iconDir.list();
		if (files == null)
			return false;
		for (String file : files) {
			if (bunIcons.containsKey(dir + file))
				bunIcons.put(dir + file, true);
		}
		// Every entry starts as false, so any required file not seen in the listing makes the
		// check fail.
		for (Boolean hasFile : bunIcons.values()) {
			if (!hasFile)
				return false;
		}
		return true;
	}

	/**
	 * Creates the name file with six keys and empty values, only when it does not exist yet.
	 * Failures are ignored, so the folder can remain without a name file, and readFaceBallNames
	 * then returns null.
	 */
	public static void createFaceBallNameFile(String outputDirectory) {
		String dir = outputDirectory + "/";
		File faceballNamesFile = new File(dir + "FaceBallNames.txt");
		// An existing file is never overwritten, so stored custom names survive repeated seeding.
		if (!faceballNamesFile.exists()) {
			// The last line has no trailing newline; readLine still returns it. Six empty values
			// mean applyFaceBallNames replaces nothing until setFaceBallName stores a name.
			final String faceballText = "FaceBall1=\n" + "FaceBall2=\n"
					+ "FaceBall3=\n" + "FaceBall4=\n" + "FaceBall5=\n"
					+ "FaceBall6=";
			try {
				OutputStream out = new FileOutputStream(
						faceballNamesFile.getPath());
				out.write(faceballText.getBytes());
				out.close();
			} catch (Exception e) {
				// Ignore - just don't write to file
			}
		}
	}

	/**
	 * Maps icon number 0 to 6 to a bundled drawable id, using the same numbering as
	 * getIconFileName: 0 gruen, 1 gelb, 2 blau, 3 rot, 4 lila, 5 orange, 6 single mode. Any other
	 * value gives the gruen drawable.
	 */
	public static int getDefaultIconRes(int number) {
		int result = R.drawable.icon_gruen_default;
		switch (number) {
		case 1:
			result = R.drawable.icon_gelb_default;
			break;
		case 2:
			result = R.drawable.icon_blau_default;
			break;
		case 3:
			result = R.drawable.icon_rot_default;
			break;
		case 4:
			result = R.drawable.icon_lila_default;
			break;
		case 5:
			result = R.drawable.icon_orange_default;
			break;
		case 6:
			result = R.drawable.icon_single_mode_default;
			break;
		case 0:
		default:
			result = R.drawable.icon_gruen_default;
			break;
		}
		return result;
	}
    
    /**
     * Writes one bundled drawable as a PNG file, only when the file does not exist yet, so
     * existing user icons are kept. Only IOException is caught; any other failure leaves the file
     * missing or partly written.
     */
    private static void saveDefaultIcon(String iconFile, Resources res, int defaultIconId) {
        File icon = new File(iconFile);
		if (!icon.exists()) {
			try {
				OutputStream out = new FileOutputStream(icon.getPath());
				Bitmap resIcon = BitmapFactory.decodeResource(res,
						defaultIconId);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				resIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				// Ignore - the icon just stays missing
			}
		}
    }
    
	/**
	 * Seeds all 42 files that hasAllIcons requires. Every set reuses the same six colored
	 * drawables, so the six sets look identical until the user replaces files. When every write
	 * succeeds, the folder then passes isValidDirectory.
	 */
	public static void copyDefaultIcons(String outputDirectory,	Resources res) {
		String dir = outputDirectory + "/";
		saveDefaultIcon(dir + "icon1_blau.png", res, R.drawable.icon_blau_default);
		saveDefaultIcon(dir + "icon1_rot.png", res, R.drawable.icon_rot_default);
 		saveDefaultIcon(dir + "icon1_gelb.png", res, R.drawable.icon_gelb_default);
		saveDefaultIcon(dir + "icon1_gruen.png", res, R.drawable.icon_gruen_default);
		saveDefaultIcon(dir + "icon1_orange.png", res, R.drawable.icon_orange_default);
 	    saveDefaultIcon(dir + "icon1_lila.png", res, R.drawable.icon_lila_default);
        
		saveDefaultIcon(dir + "icon2_blau.png", res, R.drawable.icon_blau_default);
		saveDefaultIcon(dir + "icon2_rot.png", res, R.drawable.icon_rot_default);
 		saveDefaultIcon(dir + "icon2_gelb.png", res, R.drawable.icon_gelb_default);
		saveDefaultIcon(dir + "icon2_gruen.png", res, R.drawable.icon_gruen_default);
		saveDefaultIcon(dir + "icon2_orange.png", res, R.drawable.icon_orange_default);
 	    saveDefaultIcon(dir + "icon2_lila.png", res, R.drawable.icon_lila_default);
        
		saveDefaultIcon(dir + "icon3_blau.png", res, R.drawable.icon_blau_default);
		saveDefaultIcon(dir + "icon3_rot.png", res, R.drawable.icon_rot_default);
 		saveDefaultIcon(dir + "icon3_gelb.png", res, R.drawable.icon_gelb_default);
		saveDefaultIcon(dir + "icon3_gruen.png", res, R.drawable.icon_gruen_default);
		saveDefaultIcon(dir + "icon3_orange.png", res, R.drawable.icon_orange_default);
 	    saveDefaultIcon(dir + "icon3_lila.png", res, R.drawable.icon_lila_default);
        
		saveDefaultIcon(dir + "icon4_blau.png", res, R.drawable.icon_blau_default);
		saveDefaultIcon(dir + "icon4_rot.png", res, R.drawable.icon_rot_default);
 		saveDefaultIcon(dir + "icon4_gelb.png", res, R.drawable.icon_gelb_default);
		saveDefaultIcon(dir + "icon4_gruen.png", res, R.drawable.icon_gruen_default);
		saveDefaultIcon(dir + "icon4_orange.png", res, R.drawable.icon_orange_default);
 	    saveDefaultIcon(dir + "icon4_lila.png", res, R.drawable.icon_lila_default);
        
		saveDefaultIcon(dir + "icon5_blau.png", res, R.drawable.icon_blau_default);
		saveDefaultIcon(dir + "icon5_rot.png", res, R.drawable.icon_rot_default);
 		saveDefaultIcon(dir + "icon5_gelb.png", res, R.drawable.icon_gelb_default);
		saveDefaultIcon(dir + "icon5_gruen.png", res, R.drawable.icon_gruen_default);
		saveDefaultIcon(dir + "icon5_orange.png", res, R.drawable.icon_orange_default);
 	    saveDefaultIcon(dir + "icon5_lila.png", res, R.drawable.icon_lila_default);
        
		saveDefaultIcon(dir + "icon6_blau.png", res, R.drawable.icon_blau_default);
		saveDefaultIcon(dir + "icon6_rot.png", res, R.drawable.icon_rot_default);
 		saveDefaultIcon(dir + "icon6_gelb.png", res, R.drawable.icon_gelb_default);
		saveDefaultIcon(dir + "icon6_gruen.png", res, R.drawable.icon_gruen_default);
		saveDefaultIcon(dir + "icon6_orange.png", res, R.drawable.icon_orange_default);
 	    saveDefaultIcon(dir + "icon6_lila.png", res, R.drawable.icon_lila_default);
        
 	    // All six singlemode files use the same bundled single-mode drawable.
 	    saveDefaultIcon(dir + "icon1_singlemode.png", res, R.drawable.icon_single_mode_default);
 	    saveDefaultIcon(dir + "icon2_singlemode.png", res, R.drawable.icon_single_mode_default);
 	    saveDefaultIcon(dir + "icon3_singlemode.png", res, R.drawable.icon_single_mode_default);
 	    saveDefaultIcon(dir + "icon4_singlemode.png", res, R.drawable.icon_single_mode_default);
 	    saveDefaultIcon(dir + "icon5_singlemode.png", res, R.drawable.icon_single_mode_default);
 	    saveDefaultIcon(dir + "icon6_singlemode.png", res, R.drawable.icon_single_mode_default);
	}
	
	/**
	 * Maps an icon set number to a view id: 1 gives select_singleMode_dummyButton1, 3 gives
	 * select_singleMode_dummyButton2, and every other value gives select_singleMode_button7.
	 */
	public static int getSingleModeButtonId(int iconSetNumber) {
		int id = R.id.select_singleMode_button7;
		switch (iconSetNumber) {
		case 1:
			id = R.id.select_singleMode_dummyButton1;
			break;
		case 3:
			id = R.id.select_singleMode_dummyButton2;
			break;
		}
		return id;
	}
    
    /**
     * Fills result[0..2] with an icon drawable id, a title id and a description id, and returns
     * the mode number 1 to 7. result must hold at least three entries.
     */
    public static int fillSingleModeInfo(int modeId, int[] result) {
		int id = R.drawable.icon_single_mode_default;
		int title = R.string.pref_title_singleModeCheckBox1;
		int description = R.string.pref_description_singleModeCheckBox1;
		int modeNumber = 1;
		// Accepts either a plain mode number or the matching select_singleMode_buttonN view id, so
		// click handlers can pass the clicked view's id directly. Unknown values, including the id
		// of button 1, give mode 1 through the default label that falls through to case 1.
		switch (modeId) {
		default:
		case 1:
			break;
		case R.id.select_singleMode_button2:
		case 2:
			title = R.string.pref_title_singleModeCheckBox2;
			description = R.string.pref_description_singleModeCheckBox2;
			modeNumber = 2;
			break;
		case R.id.select_singleMode_button3:
		case 3:
			title = R.string.pref_title_singleModeCheckBox3;
			description = R.string.pref_description_singleModeCheckBox3;
			modeNumber = 3;
			break;
		case R.id.select_singleMode_button4:
		case 4:
			title = R.string.pref_title_singleModeCheckBox4;
			description = R.string.pref_description_singleModeCheckBox4;
			modeNumber = 4;
			break;
		case R.id.select_singleMode_button5:
		case 5:
			title = R.string.pref_title_singleModeCheckBox5;
			description = R.string.pref_description_singleModeCheckBox5;
			modeNumber = 5;
			break;
		case R.id.select_singleMode_button6:
		case 6:
			title = R.string.pref_title_singleModeCheckBox6;
			description = R.string.pref_description_singleModeCheckBox6;
			modeNumber = 6;
			break;
		case R.id.select_singleMode_button7:
		case 7:
			// Only mode 7 has its own drawable; modes 1 to 6 keep icon_single_mode_default.
			id = R.drawable.single_mode_icon7;
			title = R.string.pref_title_singleModeCheckBox7;
			description = R.string.pref_description_singleModeCheckBox7;
			modeNumber = 7;
			break;
		}
		// Slot order is drawable, title, description; callers read the ids by these positions.
		result[0] = id;
		result[1] = title;
		result[2] = description;
		return modeNumber;
	}
    
    /**
     * Returns a new array on each call, so callers may modify it. The order matches the ball order
     * of getIconPaths in multi mode.
     */
    public static int[] getDefaultIconResIds() {
		return new int[] {R.drawable.icon1_gruen, R.drawable.icon2_gelb, R.drawable.icon3_blau, R.drawable.icon4_rot, R.drawable.icon5_lila, R.drawable.icon6_orange};
	}

	/**
	 * Builds a path from the raw directory field without resolving or checking it, so it also
	 * works before the folder exists. It returns an empty string for a set number outside 1 to 6.
	 */
	public static String getIconFileName(int iconSetNumber, int iconNumber) {
		String fileName = "";
		String baseName = "";
		if (iconSetNumber > 0 && iconSetNumber < 7) {
			// An empty directory field gives a path that starts with "/icon", rooted at the
			// filesystem top.
			baseName = directory + "/icon" + String.valueOf(iconSetNumber) + "_";
		} else {
			return fileName;
		}
		String iconName = "";
		switch (iconNumber) {
		case 0:
			iconName = "gruen";
			break;
		case 1:
			iconName = "gelb";
			break;
		case 2:
			iconName = "blau";
			break;
		case 3:
			iconName = "rot";
			break;
		case 4:
			iconName = "lila";
			break;
		case 5:
			iconName = "orange";
			break;
		case 6:
			iconName = "singlemode";
			break;
		// Numbers outside 0 to 6 give a no_color file name, which is not among the files
		// hasAllIcons requires.
		default:
			iconName = "no_color";
			break;
		}
		// Example: set 2, icon 3 with directory D gives D/icon2_rot.png.
		fileName = baseName + iconName + ".png";
		return fileName;
	}
    
    /**
     * Returns the directory field as a File, or null when it is empty or does not name an existing
     * directory. It does not check the icons, so a folder that resolves may still fail
     * hasAllIcons.
     */
    private static File resolveDirectory() {
        File iconDir = null;
        // The empty check comes first so an unset folder is not resolved against the working
        // directory.
        if (!directory.isEmpty()) {
            iconDir = new File(directory);
            if (!iconDir.exists() || !iconDir.isDirectory()) {
                iconDir = null;
            }
        }
        return iconDir;
    }
    
    /**
     * Returns the singlemode icon path for set 1 to 6, or null when the folder does not resolve.
     * Mode 7 and any other value fall back to icon1_singlemode.png.
     */
    public static String getSingleModeIconPath(int singleModeId) {
		File iconDir = resolveDirectory();
		if (iconDir == null)
			return null;
		String path = iconDir.getPath() + "/";
		// The default label placed before case 1 makes unknown ids share the set 1 return.
		switch (singleModeId) {
		default:
		case 1:
			return path + "icon1_singlemode.png";
		case 2:
			return path + "icon2_singlemode.png";
		case 3:
			return path + "icon3_singlemode.png";
		case 4:
			return path + "icon4_singlemode.png";
		case 5:
			return path + "icon5_singlemode.png";
		case 6:
			return path + "icon6_singlemode.png";
		}
	}
    
    /**
     * Fills modeInfo[0..2] with an icon path, a label and a description, and returns the mode
     * number 1 to 6. When the folder does not resolve, it returns 1 and leaves modeInfo untouched.
     * It needs a non-null context and an array of at least three entries.
     */
    private static int fillModeInfoWithMode(Context context, int modeId, String[] modeInfo, boolean isSingleMode) {
        File iconDir = resolveDirectory();
        if (iconDir == null)
            return 1;
        String dir = iconDir.getPath() + "/";
        Resources res = context.getResources();
        int modeNumber = 1;
        // Like fillSingleModeInfo, this switch takes a number or a button view id. There is no
        // mode 7 here, so 7 and button 7 fall to mode 1.
        switch (modeId) {
        case 1:
        default:
            modeInfo[0] = dir + "icon1_singlemode.png";
            // isSingleMode selects only which label id is used; the description comes from the
            // same id in both flavours.
            modeInfo[1] = isSingleMode ? res.getString(R.string.pref_selectSingleMode_mode1) : res.getString(R.string.pref_title_singleModeCheckBox1);
            modeInfo[2] = res.getString(R.string.pref_description_singleModeCheckBox1);
            modeNumber = 1;
            break;
        case R.id.select_singleMode_button2:
        case 2:
            modeInfo[0] = dir + "icon2_singlemode.png";
            modeInfo[1] = isSingleMode ? res.getString(R.string.pref_selectSingleMode_mode2) : res.getString(R.string.pref_title_singleModeCheckBox2);
            modeInfo[2] = res.getString(R.string.pref_description_singleModeCheckBox2);
            modeNumber = 2;
            break;
        case R.id.select_singleMode_button3:
        case 3:
            modeInfo[0] = dir + "icon3_singlemode.png";
            modeInfo[1] = isSingleMode ? res.getString(R.string.pref_selectSingleMode_mode3) : res.getString(R.string.pref_title_singleModeCheckBox3);
            modeInfo[2] = res.getString(R.string.pref_description_singleModeCheckBox3);
            modeNumber = 3;
            break;
        case R.id.select_singleMode_button4:
        case 4:
            modeInfo[0] = dir + "icon4_singlemode.png";
            modeInfo[1] = isSingleMode ? res.getString(R.string.pref_selectSingleMode_mode4) : res.getString(R.string.pref_title_singleModeCheckBox4);
            modeInfo[2] = res.getString(R.string.pref_description_singleModeCheckBox4);
            modeNumber = 4;
            break;
        case R.id.select_singleMode_button5:
        case 5:
            modeInfo[0] = dir + "icon5_singlemode.png";
            modeInfo[1] = isSingleMode ? res.getString(R.string.pref_selectSingleMode_mode5) : res.getString(R.string.pref_title_singleModeCheckBox5);
            modeInfo[2] = res.getString(R.string.pref_description_singleModeCheckBox5);
            modeNumber = 5;
            break;
        case R.id.select_singleMode_button6:
        case 6:
            modeInfo[0] = dir + "icon6_singlemode.png";
            modeInfo[1] = isSingleMode ? res.getString(R.string.pref_selectSingleMode_mode6) : res.getString(R.string.pref_title_singleModeCheckBox6);
            modeInfo[2] = res.getString(R.string.pref_description_singleModeCheckBox6);
            modeNumber = 6;
            break;
        }
		// Title and description go through the name replacement; the path is kept as it is.
		String iconPath = modeInfo[0];
		applyFaceBallNames(context, modeInfo);
		// Restoring the path stops the name replacement from rewriting a folder path that happens
		// to contain a key such as FaceBall1.
		modeInfo[0] = iconPath;
        return modeNumber;
    }
}
