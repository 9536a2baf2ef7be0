/*
 * Shows thirty photo frames in a two-column staggered grid, keeps some of them locked until a
 * rewarded video ad is watched, and opens a landscape, square or portrait editing screen based on
 * the tapped frame's layout type. Lock flags come from SharedPreferences into frameValues, which
 * createFrameList turns into the FrameItem list that the inner FramesAdapter draws and its click
 * handler reads. That rebuild runs in onCreate, in onResume while AppState.frameSelected is set,
 * and after a reward is earned. Taps and Back both try the interstitial loaded in onCreate first;
 * its dismiss callback either opens the editor or finishes, depending on closeRequested. The
 * banner is loaded from a posted Runnable so the container already has its laid-out width.
 */
package com.evrorex.parachutephotoframes.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrorex.parachutephotoframes.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import helper.AppState;

import java.util.ArrayList;
import java.util.List;

import model.FrameItem;

/**
 * Screen that lists the frames, handles unlocking, and routes to an editing screen, sharing the
 * chosen frame and its layout type with other screens through static AppState fields.
 */
public class FramesActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Current frame list shared by the adapter (count, view type, binding) and by the click
     * handler; it is replaced as a whole by each rebuild, never edited in place.
     */
    List<FrameItem> frames;
    /**
     * Single adapter created in onCreate; the reward path and onResume call notifyDataSetChanged
     * on it after rebuilding frames.
     */
    FramesAdapter adapter;

    /**
     * Pixel width captured once in onCreate and passed to the adapter, which sizes every grid cell
     * from it.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Lock flag per frame position, 1 for locked and 0 for open; it must hold 30 entries before
     * createFrameList runs, because that method reads indices 0 to 29.
     */
    ArrayList<Integer> frameValues = new ArrayList<>();
    /**
     * Preferences file holding one boolean per lockable frame, where true or a missing key means
     * the frame is still locked.
     */
    SharedPreferences prefs;
    private FrameLayout adContainer;
    /**
     * Preloaded interstitial, or null if loading failed, network was off in onCreate, or the ad
     * was already shown or failed to show.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by the rewarded ad's reward listener and checked when the ad is dismissed; only then is
     * the frame unlocked and opened.
     */
    boolean rewardEarned = false;
    /**
     * Blocking progress dialog shown while a rewarded ad loads; each locked tap creates a new one.
     */
    ProgressDialog loadingDialog;

    /**
     * Rewarded ad for the current locked tap, loaded on demand and cleared when it is dismissed,
     * fails to show, or fails to load.
     */
    private RewardedAd rewardedAd;
    /**
     * Set only by onBackPressed before it shows the interstitial, so the dismiss callback finishes
     * the activity instead of opening an editor.
     */
    boolean closeRequested;
    /**
     * Turns the banner container's pixel width into dp for an anchored adaptive banner, for
     * example 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The container width is 0 until layout has happened, which is why onCreate posts the
        // banner load instead of calling it directly.
        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The SDK takes the width in dp, so pixels are divided by density and truncated.
        int adWidth = (int) (adWidthPixels / density);

        // The SDK picks the banner height for the given width and the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle sInstanceState) {
        super.onCreate(sInstanceState);

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_frames);

        getSupportActionBar().setTitle("Parachute Frames");
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Full display size in pixels; only its width drives the cell sizes in the adapter.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);


        // When offline no ads are requested, so interstitialAd stays null and unlocked taps open
        // the editor directly.
        if (AppState.isNetworkAvailable(FramesActivity.this)) {
            loadInterstitialAd();
            // Posting runs loadBannerAd after the container has been measured, so getAdSize can
            // use its real width instead of the screen-width fallback.
            adContainer.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadBannerAd();
                        }
                    });
        }

        // The same preferences object is read by onResume and written by the reward handler; the
        // keys used there must match the ones read here.
        prefs = getSharedPreferences(
                "com.evrorex.parachutephotoframes", Context.MODE_PRIVATE);

        // Frames 1, 4, 9, 12, 17, 20, 25 and 28 stay locked (1) until unlocked with a rewarded ad.
        frameValues.clear();
        // Builds exactly 30 entries in position order; on a fresh install every key is absent, so
        // positions 1, 4, 9, 12, 17, 20, 25 and 28 get 1. After position 4 is unlocked,
        // frame_fourValue reads false and position 4 gets 0.
        for (int j = 0; j < 30; j++) {
            if (j == 1) {
                // Defaulting to true makes a frame locked until the reward handler writes false
                // for its key.
                Boolean frame_oneValue = prefs.getBoolean("frame_oneValue", true);
                Log.e("vlaue", "frame_oneValue : " + frame_oneValue);

                if (frame_oneValue)
                    frameValues.add(1);
                else
                    frameValues.add(0);
            } else if (j == 4) {
                Boolean frame_fourValue = prefs.getBoolean("frame_fourValue", true);
                Log.e("vlaue", "frame_fourValue : " + frame_fourValue);

                if (frame_fourValue)
                    frameValues.add(1);
                else
                    frameValues.add(0);
            } else if (j == 9) {
                Boolean frame_nineValue = prefs.getBoolean("frame_nineValue", true);
                Log.e("vlaue", "frame_nineValue : " + frame_nineValue);

                if (frame_nineValue)
                    frameValues.add(1);
                else
                    frameValues.add(0);
            } else if (j == 12) {
                Boolean frame_tweleveValue = prefs.getBoolean("frame_tweleveValue", true);
                Log.e("vlaue", "frame_tweleveValue : " + frame_tweleveValue);

                if (frame_tweleveValue)
                    frameValues.add(1);
                else
                    frameValues.add(0);
            } else if (j == 17) {
                Boolean frame_seventeenValue = prefs.getBoolean("frame_seventeenValue", true);
                Log.e("vlaue", "frame_seventeenValue : " + frame_seventeenValue);

                if (frame_seventeenValue)
                    frameValues.add(1);
                else
                    frameValues.add(0);
            } else if (j == 20) {
                Boolean frame_twentyValue = prefs.getBoolean("frame_twentyValue", true);
                Log.e("vlaue", "frame_twentyValue : " + frame_twentyValue);

                if (frame_twentyValue)
                    frameValues.add(1);
                else
                    frameValues.add(0);
            }  else if (j == 25) {
                Boolean frame_twentyfiveValue = prefs.getBoolean("frame_twentyfiveValue", true);
                Log.e("vlaue", "frame_twentyfiveValue : " + frame_twentyfiveValue);

                if (frame_twentyfiveValue)
                    frameValues.add(1);
                else
                    frameValues.add(0);
            } else if (j == 28) {
                Boolean frame_twentyeightValue = prefs.getBoolean("frame_twentyeightValue", true);
                Log.e("vlaue", "frame_twentyeightValue : " + frame_twentyeightValue);

                if (frame_twentyeightValue)
                    frameValues.add(1);
                else
                    frameValues.add(0);
            } else {
                // Every position not listed above is always open.
                frameValues.add(0);
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Two columns, each item sized to half the screen width, so two cells fill a row; the
        // staggered layout lets cells of different heights pack together.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // frames must exist before the adapter is attached, because getItemCount and
        // getItemViewType read it straight away.
        frames= createFrameList();
        // The adapter reads frames from this activity rather than taking a list of its own, so
        // setFrames is the way to change what it shows.
        adapter = new FramesAdapter(this, screenWidth, screenHeight);
        recyclerView.setAdapter(adapter);

    }

    // Builds the thirty frames with their layout type and lock state.
    private List<FrameItem> createFrameList() {
        // Returns a fresh list on each call; entry i pairs drawable frame(i+1) with
        // frameValues.get(i), so changing the frame count means changing both this method and the
        // 30-step loops.
        List<FrameItem> frames = new ArrayList<>();
        // Positions 0 to 9 use layout type 0, which gets short wide cells and opens
        // LandscapeActivity.
        frames.add(new FrameItem(R.drawable.frame1, 0, frameValues.get(0)));
        frames.add(new FrameItem(R.drawable.frame2, 0, frameValues.get(1)));
        frames.add(new FrameItem(R.drawable.frame3, 0, frameValues.get(2)));
        frames.add(new FrameItem(R.drawable.frame4, 0, frameValues.get(3)));
        frames.add(new FrameItem(R.drawable.frame5, 0, frameValues.get(4)));
        frames.add(new FrameItem(R.drawable.frame6, 0, frameValues.get(5)));
        frames.add(new FrameItem(R.drawable.frame7, 0, frameValues.get(6)));
        frames.add(new FrameItem(R.drawable.frame8, 0, frameValues.get(7)));
        frames.add(new FrameItem(R.drawable.frame9, 0, frameValues.get(8)));
        frames.add(new FrameItem(R.drawable.frame10, 0, frameValues.get(9)));

        // Positions 10 to 19 use layout type 1, which gets square cells and opens SquareActivity.
        frames.add(new FrameItem(R.drawable.frame11, 1, frameValues.get(10)));
        frames.add(new FrameItem(R.drawable.frame12, 1,  frameValues.get(11)));
        frames.add(new FrameItem(R.drawable.frame13, 1,  frameValues.get(12)));
        frames.add(new FrameItem(R.drawable.frame14, 1,  frameValues.get(13)));
        frames.add(new FrameItem(R.drawable.frame15, 1,  frameValues.get(14)));
        frames.add(new FrameItem(R.drawable.frame16, 1,  frameValues.get(15)));
        frames.add(new FrameItem(R.drawable.frame17, 1,  frameValues.get(16)));
        frames.add(new FrameItem(R.drawable.frame18, 1,  frameValues.get(17)));
        frames.add(new FrameItem(R.drawable.frame19, 1,  frameValues.get(18)));
        frames.add(new FrameItem(R.drawable.frame20, 1,  frameValues.get(19)));

        // Positions 20 to 29 use layout type 2, which gets tall cells and opens PortraitActivity.
        frames.add(new FrameItem(R.drawable.frame21, 2,  frameValues.get(20)));
        frames.add(new FrameItem(R.drawable.frame22, 2,  frameValues.get(21)));
        frames.add(new FrameItem(R.drawable.frame23, 2,  frameValues.get(22)));
        frames.add(new FrameItem(R.drawable.frame24, 2,  frameValues.get(23)));
        frames.add(new FrameItem(R.drawable.frame25, 2,  frameValues.get(24)));
        frames.add(new FrameItem(R.drawable.frame26, 2,  frameValues.get(25)));
        frames.add(new FrameItem(R.drawable.frame27, 2,  frameValues.get(26)));
        frames.add(new FrameItem(R.drawable.frame28, 2,  frameValues.get(27)));
        frames.add(new FrameItem(R.drawable.frame29, 2,  frameValues.get(28)));
        frames.add(new FrameItem(R.drawable.frame30, 2,  frameValues.get(29)));

        return frames;
    }

    /**
     * Calculate the adaptive ad size and load an ad.
     */
    private void loadBannerAd() {

        // A new AdView is created on each call and replaces whatever the container held before.
        BaseAdView adView = new AdView(this);
        // The unit id comes from string resources, so switching ad units needs no code change.
        adView.setAdUnitId(getString(R.string.Admob_Banner_id));

        // Remove the old ad and show the new one.
        adContainer.removeAllViews();
        // The view is added before its size is set because getAdSize measures the container it now
        // sits in.
        adContainer.addView(adView);

        // The ad size depends on the container width.
        adView.setAdSize(getAdSize());

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; no listener is attached, so banner failures are not handled
        // here.
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds nothing to the default menu preparation.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            // Routing up through onBackPressed means it may also show the interstitial before
            // leaving.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // AppState.frameSelected is set by every frame tap, so after the first tap, each return to
        // this screen rebuilds the lock state from preferences.
        if (AppState.frameSelected) {
            // Same 30-step rebuild as in onCreate; clearing first keeps the list at exactly 30
            // entries.
            frameValues.clear();
            for (int j = 0; j < 30; j++) {
                if (j == 1) {
                    Boolean frame_oneValue = prefs.getBoolean("frame_oneValue", true);
                    Log.e("vlaue", "frame_oneValue : " + frame_oneValue);

                    if (frame_oneValue)
                        frameValues.add(1);
                    else
                        frameValues.add(0);
                } else if (j == 4) {
                    Boolean frame_fourValue = prefs.getBoolean("frame_fourValue", true);
                    Log.e("vlaue", "frame_fourValue : " + frame_fourValue);

                    if (frame_fourValue)
                        frameValues.add(1);
                    else
                        frameValues.add(0);
                } else if (j == 9) {
                    Boolean frame_nineValue = prefs.getBoolean("frame_nineValue", true);
                    Log.e("vlaue", "frame_nineValue : " + frame_nineValue);

                    if (frame_nineValue)
                        frameValues.add(1);
                    else
                        frameValues.add(0);
                } else if (j == 12) {
                    Boolean frame_tweleveValue = prefs.getBoolean("frame_tweleveValue", true);
                    Log.e("vlaue", "frame_tweleveValue : " + frame_tweleveValue);

                    if (frame_tweleveValue)
                        frameValues.add(1);
                    else
                        frameValues.add(0);
                } else if (j == 17) {
                    Boolean frame_seventeenValue = prefs.getBoolean("frame_seventeenValue", true);
                    Log.e("vlaue", "frame_seventeenValue : " + frame_seventeenValue);

                    if (frame_seventeenValue)
                        frameValues.add(1);
                    else
                        frameValues.add(0);
                } else if (j == 20) {
                    Boolean frame_twentyValue = prefs.getBoolean("frame_twentyValue", true);
                    Log.e("vlaue", "frame_twentyValue : " + frame_twentyValue);

                    if (frame_twentyValue)
                        frameValues.add(1);
                    else
                        frameValues.add(0);
                }  else if (j == 25) {
                    Boolean frame_twentyfiveValue = prefs.getBoolean("frame_twentyfiveValue", true);
                    Log.e("vlaue", "frame_twentyfiveValue : " + frame_twentyfiveValue);

                    if (frame_twentyfiveValue)
                        frameValues.add(1);
                    else
                        frameValues.add(0);
                } else if (j == 28) {
                    Boolean frame_twentyeightValue = prefs.getBoolean("frame_twentyeightValue", true);
                    Log.e("vlaue", "frame_twentyeightValue : " + frame_twentyeightValue);

                    if (frame_twentyeightValue)
                        frameValues.add(1);
                    else
                        frameValues.add(0);
                } else {
                    frameValues.add(0);
                }
            }

            // Rebuilding frames lets the lock overlays reflect any unlock written to preferences
            // while this screen was in the background.
            frames = createFrameList();
            setFrames(frames);

            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Adapter whose view type is the frame's layout type (0, 1 or 2); the type decides the cell
     * height in onBindViewHolder.
     */
    public class FramesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        /**
         * Cell sizes come from width; height is kept as passed in.
         */
        private int height, width;

        public FramesAdapter(Context _context, int width, int height) {
            this.context = _context;
            this.height = height;
            this.width = width;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            switch (viewType) {
                case 0:
                    // create a new view
                    View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.frames_activity_frames_view, null);
                    return new FrameViewHolder(view0);

                case 1:
                    // create a new view
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.frames_activity_frames_view, null);
                    return new FrameViewHolder(view1);
                case 2:
                    // create a new view
                    View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.frames_activity_frames_view, null);
                    return new FrameViewHolder(view2);
            }
            // create a new view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frames_activity_frames_view, null);
            return new FrameViewHolder(view);
        }

        /**
         * Holder for one grid cell; the whole cell is clickable and the click decides between
         * unlocking via a rewarded ad and opening the editor.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public RelativeLayout innerLayout, rewardLayout;

            public ImageView photoView;

            public FrameViewHolder(View view) {
                super(view);

                // Registering the holder itself as listener lets onClick use its adapter position
                // to find the tapped frame.
                view.setOnClickListener(this);

                // Container holding the frame picture; its size is set for each bind.
                innerLayout = (RelativeLayout) view.findViewById(R.id.inner_lay);

                photoView = (ImageView) view.findViewById(R.id.country_photo);

                // Overlay sized to match the picture and shown only when the frame is locked.
                rewardLayout = (RelativeLayout) view.findViewById(R.id.reward_ad_lay);


            }

            @Override
            public void onClick(final View v) {

                // The lock state is read from the current frames list, so an unlock takes effect
                // on the next tap once the list is rebuilt.
                if (frames.get(getPosition()).getLockState()==1) {

                    // Rewarded ads are loaded per tap, so a locked frame cannot be opened offline;
                    // the user only gets a toast.
                    if (AppState.isNetworkAvailable(FramesActivity.this)) {
                        loadingDialog = new ProgressDialog(FramesActivity.this);
                        // A non-cancelable dialog keeps the user from tapping again or leaving
                        // while the ad loads; every load outcome dismisses it.
                        loadingDialog.setCancelable(false);
                        loadingDialog.setMessage("Video Ad Loading ....");
                        loadingDialog.show();

                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Each locked tap starts its own ad load; the result arrives later in one
                        // of the two callbacks below.
                        RewardedAd.load(FramesActivity.this, getString(R.string.Admob_Rewarded_id),
                                adRequest, new RewardedAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        Log.d("FramesActivity", loadAdError.toString());
                                        // Clearing the field and dismissing the dialog leave the
                                        // frame locked and the screen usable.
                                        rewardedAd = null;

                                        loadingDialog.dismiss();

                                        Toast.makeText(FramesActivity.this, "Ad failed to load",
                                                Toast.LENGTH_SHORT).show();
                                    }


                                    @Override
                                    public void onAdLoaded(@NonNull RewardedAd ad) {

                                        // Keeps the loaded ad so the dismiss and failure callbacks
                                        // can clear it afterwards.
                                        rewardedAd = ad;
                                        Log.d("FramesActivity", "Ad was loaded");

                                        // The callback is attached before show so that dismissal,
                                        // which decides whether to unlock, is always observed.
                                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when ad is dismissed.
                                                // Set the ad reference to null so you don't show the ad a second time.
                                                Log.d("FramesActivity", "Ad dismissed fullscreen content");
                                                rewardedAd = null;

                                                // If the ad was closed before the reward was earned
                                                // nothing is saved, the frame stays locked, and the
                                                // user stays on this screen.
                                                if (rewardEarned) {

                                                    // The layout type is read before the list is
                                                    // rebuilt; it decides which editor opens below.
                                                    AppState.selectedType=frames.get(getAdapterPosition()).getLayoutType();

                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    // Maps the tapped position to its preference key,
                                                    // the reverse of the rebuild loop; positions without
                                                    // a key write nothing.
                                                    if (getAdapterPosition()==1)
                                                        editor.putBoolean("frame_oneValue", false);
                                                    else if (getAdapterPosition()==4)
                                                        editor.putBoolean("frame_fourValue", false);
                                                    else if (getAdapterPosition()==9)
                                                        editor.putBoolean("frame_nineValue", false);
                                                    else if (getAdapterPosition()==12)
                                                        editor.putBoolean("frame_tweleveValue", false);
                                                    else if (getAdapterPosition()==17)
                                                        editor.putBoolean("frame_seventeenValue", false);
                                                    else if (getAdapterPosition()==20)
                                                        editor.putBoolean("frame_twentyValue", false);
                                                    else if (getAdapterPosition()==25)
                                                        editor.putBoolean("frame_twentyfiveValue", false);
                                                    else if (getAdapterPosition()==28)
                                                        editor.putBoolean("frame_twentyeightValue", false);
                                                    // commit writes synchronously, so the rebuild below
                                                    // already reads the new false value.
                                                    editor.commit();

                                                    // Same 30-step rebuild as in onCreate, so the
                                                    // unlocked position now gets 0.
                                                    frameValues.clear();
                                                    for (int j = 0; j < 30; j++) {
                                                        if (j == 1) {
                                                            Boolean frame_oneValue = prefs.getBoolean("frame_oneValue", true);
                                                            Log.e("vlaue", "frame_oneValue : " + frame_oneValue);

                                                            if (frame_oneValue)
                                                                frameValues.add(1);
                                                            else
                                                                frameValues.add(0);
                                                        } else if (j == 4) {
                                                            Boolean frame_fourValue = prefs.getBoolean("frame_fourValue", true);
                                                            Log.e("vlaue", "frame_fourValue : " + frame_fourValue);

                                                            if (frame_fourValue)
                                                                frameValues.add(1);
                                                            else
                                                                frameValues.add(0);
                                                        } else if (j == 9) {
                                                            Boolean frame_nineValue = prefs.getBoolean("frame_nineValue", true);
                                                            Log.e("vlaue", "frame_eightValue : " + frame_nineValue);

                                                            if (frame_nineValue)
                                                                frameValues.add(1);
                                                            else
                                                                frameValues.add(0);
                                                        } else if (j == 12) {
                                                            Boolean frame_tweleveValue = prefs.getBoolean("frame_tweleveValue", true);
                                                            Log.e("vlaue", "frame_twelveValue : " + frame_tweleveValue);

                                                            if (frame_tweleveValue)
                                                                frameValues.add(1);
                                                            else
                                                                frameValues.add(0);
                                                        } else if (j == 17) {
                                                            Boolean frame_seventeenValue = prefs.getBoolean("frame_seventeenValue", true);
                                                            Log.e("vlaue", "frame_seventeenValue : " + frame_seventeenValue);

                                                            if (frame_seventeenValue)
                                                                frameValues.add(1);
                                                            else
                                                                frameValues.add(0);
                                                        } else if (j == 20) {
                                                            Boolean frame_twentyValue = prefs.getBoolean("frame_twentyValue", true);
                                                            Log.e("vlaue", "frame_twentyValue : " + frame_twentyValue);

                                                            if (frame_twentyValue)
                                                                frameValues.add(1);
                                                            else
                                                                frameValues.add(0);
                                                        } else if (j == 25) {
                                                            Boolean frame_twentyfiveValue = prefs.getBoolean("frame_twentyfiveValue", true);
                                                            Log.e("vlaue", "frame_twentyfiveValue : " + frame_twentyfiveValue);

                                                            if (frame_twentyfiveValue)
                                                                frameValues.add(1);
                                                            else
                                                                frameValues.add(0);
                                                        } else if (j == 28) {
                                                            Boolean frame_twentyeightValue = prefs.getBoolean("frame_twentyeightValue", true);
                                                            Log.e("vlaue", "frame_twentyeightValue : " + frame_twentyeightValue);

                                                            if (frame_twentyeightValue)
                                                                frameValues.add(1);
                                                            else
                                                                frameValues.add(0);
                                                        } else {
                                                            frameValues.add(0);
                                                        }
                                                    }

                                                    frames = createFrameList();
                                                    setFrames(frames);

                                                    // Redraws the grid so the unlocked cell loses its
                                                    // overlay before the editor opens.
                                                    adapter.notifyDataSetChanged();
                                                    // Reset so the next locked tap must earn its own
                                                    // reward.
                                                    rewardEarned = false;
                                                    // onResume rebuilds the list from preferences only
                                                    // while frameSelected is true.
                                                    AppState.frameSelected = true;
                                                    // Records which frame was chosen for the editing
                                                    // screen to read from AppState.
                                                    AppState.selectedFrame = getPosition();
                                                    // Unlike the unlocked-frame path, this path starts
                                                    // the editor without an interstitial and finishes
                                                    // this screen.
                                                    if (AppState.selectedType == 0) {

                                                        Intent resultStringIntent = new Intent(FramesActivity.this, LandscapeActivity.class);
                                                        startActivity(resultStringIntent);
                                                        finish();

                                                    } else if (AppState.selectedType == 1) {

                                                        Intent resultStringIntent = new Intent(FramesActivity.this, SquareActivity.class);
                                                        startActivity(resultStringIntent);
                                                        finish();

                                                    } else {
                                                        Intent resultStringIntent = new Intent(FramesActivity.this, PortraitActivity.class);
                                                        startActivity(resultStringIntent);
                                                        finish();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                // Called when ad fails to show.

                                                Log.d("FramesActivity", "Ad failed to show fullscreen content");
                                                // The loading dialog was already dismissed before
                                                // show, so only the reference and a toast are
                                                // handled here; the frame stays locked.
                                                rewardedAd = null;
                                                Toast.makeText(FramesActivity.this, "Ad Network issue", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                        // The ad was just assigned above, so this normally shows
                                        // it; the else branch resets the reward flag and closes
                                        // the dialog.
                                        if (rewardedAd != null) {


                                            // Dismissed before showing so the dialog does not stay
                                            // behind the full-screen ad.
                                            loadingDialog.dismiss();

                                            // The reward arrives through this listener while the
                                            // ad plays; unlocking waits for the dismiss callback,
                                            // which checks the flag set here.
                                            rewardedAd.show(FramesActivity.this, new OnUserEarnedRewardListener() {
                                                @Override
                                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                                    // Handle the reward.
                                                    Log.d("FramesActivity", "The user earned the reward");

                                                    // Only sets the flag; saving the unlock and
                                                    // navigating happen once the ad is dismissed.
                                                    rewardEarned = true;

                                                    Toast.makeText(FramesActivity.this, "Frame Unlocked Successfully", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else {
                                            rewardEarned = false;
                                            loadingDialog.dismiss();
                                            Log.d("FramesActivity", "The rewarded ad wasn't ready yet");
                                            Toast.makeText(FramesActivity.this, "Ad network issue", Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                });
                    } else {
                        // Offline locked taps do nothing but show this message.
                        Toast.makeText(FramesActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Marking a selection makes onResume rebuild the list from preferences when
                    // the user comes back.
                    AppState.frameSelected = true;
                    AppState.selectedFrame = getAdapterPosition();

                    // The layout type is stored in AppState because the interstitial's dismiss
                    // callback reads it later to pick the editor.
                    AppState.selectedType = frames.get(getAdapterPosition()).getLayoutType();
                    if (AppState.isNetworkAvailable(FramesActivity.this)) {
                        try {

                            // When an interstitial is ready it is shown and navigation waits for
                            // its dismiss or failure callback; once used the field stays null
                            // until loadInterstitialAd runs again, so later taps open the editor
                            // directly.
                            if (interstitialAd != null) {
                                interstitialAd.show(FramesActivity.this);

                            } else {
                                // No ad is ready, so the editor for the stored layout type opens
                                // at once, and this screen stays in the back stack.
                                if (AppState.selectedType == 0) {

                                    Intent resultStringIntent = new Intent(FramesActivity.this, LandscapeActivity.class);
                                    startActivity(resultStringIntent);

                                } else if (AppState.selectedType == 1) {

                                    Intent resultStringIntent = new Intent(FramesActivity.this, SquareActivity.class);
                                    startActivity(resultStringIntent);

                                } else {
                                    Intent resultStringIntent = new Intent(FramesActivity.this, PortraitActivity.class);
                                    startActivity(resultStringIntent);
                                }
                            }

                        } catch (NullPointerException ex) {

                            // Fallback used when showing the ad throws a NullPointerException; the
                            // user still reaches the editor for the chosen type.
                            if (AppState.selectedType == 0) {

                                Intent resultStringIntent = new Intent(FramesActivity.this, LandscapeActivity.class);
                                startActivity(resultStringIntent);

                            } else if (AppState.selectedType == 1) {

                                Intent resultStringIntent = new Intent(FramesActivity.this, SquareActivity.class);
                                startActivity(resultStringIntent);

                            } else {
                                Intent resultStringIntent = new Intent(FramesActivity.this, PortraitActivity.class);
                                startActivity(resultStringIntent);
                            }
                        }


                    } else {
                        // Offline, no ad is attempted and the editor opens directly.
                        if (AppState.selectedType == 0) {

                            Intent resultStringIntent = new Intent(FramesActivity.this, LandscapeActivity.class);
                            startActivity(resultStringIntent);

                        } else if (AppState.selectedType == 1) {

                            Intent resultStringIntent = new Intent(FramesActivity.this, SquareActivity.class);
                            startActivity(resultStringIntent);

                        } else {
                            Intent resultStringIntent = new Intent(FramesActivity.this, PortraitActivity.class);
                            startActivity(resultStringIntent);
                        }
                    }
                }
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // The view type equals the frame's layout type, so each case applies that type's cell
            // proportions.
            switch (holder.getItemViewType()) {
                case 0:
                    FrameViewHolder vh0 = (FrameViewHolder) holder;

                    // Type 0 cells are half the width wide and a third of it tall, for example 540
                    // by 360 px when the screen is 1080 px wide.
                    vh0.innerLayout.getLayoutParams().width = (width / 2);
                    vh0.innerLayout.getLayoutParams().height = (width / 3);
                    // The lock overlay gets the same size as the picture either way and is only
                    // hidden or shown, so it always covers the whole cell when locked.
                    if (frames.get(position).getLockState() == 0) {
                        vh0.rewardLayout.getLayoutParams().width = (width / 2);
                        vh0.rewardLayout.getLayoutParams().height = (width / 3);
                        vh0.rewardLayout.setVisibility(View.GONE);
                    } else {
                        vh0.rewardLayout.getLayoutParams().width = (width / 2);
                        vh0.rewardLayout.getLayoutParams().height = (width / 3);
                        vh0.rewardLayout.setVisibility(View.VISIBLE);
                    }

                    // Glide loads the frame's drawable asynchronously, showing the launcher icon
                    // while loading and if loading fails.
                    Glide.with(context)
                            .load(frames.get(position).getImageResId())
                            .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                            .into(vh0.photoView);

                    break;
                case 1:
                    FrameViewHolder vh1 = (FrameViewHolder) holder;
                    vh1.innerLayout.getLayoutParams().width = (width / 2);
                    // Type 1 cells are square, for example 540 by 540 px on a 1080 px wide screen.
                    vh1.innerLayout.getLayoutParams().height = (width / 2);

                    if (frames.get(position).getLockState() == 0) {
                        vh1.rewardLayout.getLayoutParams().width = (width / 2);
                        vh1.rewardLayout.getLayoutParams().height = (width / 2);
                        vh1.rewardLayout.setVisibility(View.GONE);

                    } else {

                        vh1.rewardLayout.getLayoutParams().width = (width / 2);
                        vh1.rewardLayout.getLayoutParams().height = (width / 2);
                        vh1.rewardLayout.setVisibility(View.VISIBLE);
                    }

                    Glide.with(context)
                            .load(frames.get(position).getImageResId())
                            .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                            .into(vh1.photoView);

                    break;
                case 2:
                    FrameViewHolder vh2 = (FrameViewHolder) holder;
                    vh2.innerLayout.getLayoutParams().width = (width / 2);
                    // Type 2 cells are taller than wide, for example 540 by 540 + 180 = 720 px on
                    // a 1080 px wide screen.
                    vh2.innerLayout.getLayoutParams().height = (width / 2) + (width / 6);

                    if (frames.get(position).getLockState() == 0) {
                        vh2.rewardLayout.getLayoutParams().width=(width/2);
                        vh2.rewardLayout.getLayoutParams().height = (width / 2) + (width / 6);
                        vh2.rewardLayout.setVisibility(View.GONE);

                    } else {

                        vh2.rewardLayout.getLayoutParams().width=(width/2);
                        vh2.rewardLayout.getLayoutParams().height = (width / 2) + (width / 6);
                        vh2.rewardLayout.setVisibility(View.VISIBLE);
                    }

                    Glide.with(context)
                            .load(frames.get(position).getImageResId())
                            .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                            .into(vh2.photoView);

                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Reads the activity's current list, so the count follows each rebuild once
            // notifyDataSetChanged is called.
            return frames.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0, 1 or 2 as set in createFrameList; onCreateViewHolder and onBindViewHolder
            // both branch on this value.
            return frames.get(position).getLayoutType();
        }
    }

    /**
     * Starts one asynchronous interstitial load; the result is stored in interstitialAd and used
     * by both unlocked taps and Back.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Results come back through the callbacks below, so the ad may still be loading when the
        // user first taps a frame.
        InterstitialAd.load(this, getString(R.string.Admob_Middle_Interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("FramesActivity", loadAdError.getMessage());
                // A failed load leaves the field null, so taps open the editor directly and Back
                // finishes at once.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The parameter has the same name as the field, so the activity qualifier is
                // needed to store it.
                FramesActivity.this.interstitialAd = interstitialAd;
                Log.i("FramesActivity", "onAdLoaded");

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        FramesActivity.this.interstitialAd = null;

                        // Set only when the ad was shown from Back; the ad then finishes the
                        // screen instead of opening an editor.
                        if(closeRequested){
                            finish();

                        }else{

                            // selectedType was stored by the tap that showed this ad, so the
                            // editor matches the tapped frame.
                            if (AppState.selectedType == 0) {
                                Intent resultStringIntent = new Intent(FramesActivity.this, LandscapeActivity.class);
                                startActivity(resultStringIntent);

                            } else if (AppState.selectedType == 1) {
                                Intent resultStringIntent = new Intent(FramesActivity.this, SquareActivity.class);
                                startActivity(resultStringIntent);

                            } else {
                                Intent resultStringIntent = new Intent(FramesActivity.this, PortraitActivity.class);
                                startActivity(resultStringIntent);

                            }
                        }
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        FramesActivity.this.interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                        // The tap or Back goes on as it would after the ad.
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Offline, no ad is attempted and the screen closes directly.
        if (AppState.isNetworkAvailable(FramesActivity.this)) {
            try {
                if (interstitialAd != null) {
                    // Must be set before show so that the dismiss callback finishes instead of
                    // starting an editor.
                    closeRequested = true;
                    interstitialAd.show(this);
                } else {
                    finish();
                }

            } catch (NullPointerException ex) {
                // If showing the ad throws a NullPointerException, the screen still closes.
                finish();
            }
        }else{
            finish();
        }
    }

    /**
     * Replaces the list the adapter reads and redraws the grid, so callers do not need to notify
     * the adapter themselves.
     */
    public void setFrames(List<FrameItem> items) {
        this.frames = items;
        adapter.notifyDataSetChanged();
    }


}
