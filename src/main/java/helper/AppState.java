package helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrorex.parachutephotoframes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the grids, the editors and the screens they open.
 */
public class AppState {

    /** Grid position of the chosen frame or background. */
    public static int selectedFrame;
    /** Layout type of the chosen frame: 0 landscape, 1 square, 2 portrait. */
    public static int selectedType;
    /** Set once a grid item has been chosen, so the grid rereads its locks on return. */
    public static boolean frameSelected;

    public static int[] frameIds = {
            R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10,
            R.drawable.frame11, R.drawable.frame12, R.drawable.frame13, R.drawable.frame14, R.drawable.frame15,
            R.drawable.frame16, R.drawable.frame17, R.drawable.frame18, R.drawable.frame19, R.drawable.frame20,
            R.drawable.frame21, R.drawable.frame22, R.drawable.frame23, R.drawable.frame24, R.drawable.frame25,
            R.drawable.frame26, R.drawable.frame27, R.drawable.frame28, R.drawable.frame29, R.drawable.frame30};

    public static int[] frameImages = {
            R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
            R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10,
            R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14, R.drawable.bg15};

    /** The photo being edited, cropped or not. */
    public static Bitmap selectedBitmap;

    public static String savedImagePath;
    public static Uri savedImageUri;

    public static int textColor = Color.BLACK;
    public static Typeface textTypeface = Typeface.DEFAULT;

    /** Earlier crops: file paths before Android Q, MediaStore Uris from Q on. */
    public static ArrayList<String> historyPaths = new ArrayList<>();
    public static List<Uri> historyUris = new ArrayList<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** The MediaStore file path of a content Uri, or the Uri's own path where it has no row. */
    public static String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return uri.getPath();
    }
}
