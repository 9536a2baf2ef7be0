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
import com.google.android.gms.ads.AdView;

import helper.AppState;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import model.FrameItem;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class BackgroundsActivity extends AppCompatActivity {
    ArrayList<Integer> unlockStates = new ArrayList<>();
    RecyclerView recyclerView;
    FrameAdapter adapter;
    List<FrameItem> frames;
    int screenWidth;
    int screenHeight;
    boolean finishAfterAd;
    boolean rewardEarned = false;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    private FrameLayout adContainer;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;


    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // Before layout the container reports width 0, so the full screen width is used instead.
        // For example, 1080 px at density 2.75 gives an ad width of 392 dp.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // The adaptive banner size is requested in dp, not pixels, so the pixel width is divided
        // by the screen density.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * unlockStates must already hold at least 15 entries, in index order, or get() throws
     * IndexOutOfBoundsException. That is why every caller refills it first. Every item gets view
     * type 0, which is the only type onBindViewHolder handles.
     */
    private List<FrameItem> buildFrames() {
        List<FrameItem> frames = new ArrayList<>();
        frames.add(new FrameItem(R.drawable.bg1, 0, unlockStates.get(0)));
        frames.add(new FrameItem(R.drawable.bg2, 0, unlockStates.get(1)));
        frames.add(new FrameItem(R.drawable.bg3, 0, unlockStates.get(2)));
        frames.add(new FrameItem(R.drawable.bg4, 0, unlockStates.get(3)));
        frames.add(new FrameItem(R.drawable.bg5, 0, unlockStates.get(4)));
        frames.add(new FrameItem(R.drawable.bg6, 0, unlockStates.get(5)));
        frames.add(new FrameItem(R.drawable.bg7, 0, unlockStates.get(6)));
        frames.add(new FrameItem(R.drawable.bg8, 0, unlockStates.get(7)));
        frames.add(new FrameItem(R.drawable.bg9, 0, unlockStates.get(8)));
        frames.add(new FrameItem(R.drawable.bg10, 0, unlockStates.get(9)));
        frames.add(new FrameItem(R.drawable.bg11, 0, unlockStates.get(10)));
        frames.add(new FrameItem(R.drawable.bg12, 0, unlockStates.get(11)));
        frames.add(new FrameItem(R.drawable.bg13, 0, unlockStates.get(12)));
        frames.add(new FrameItem(R.drawable.bg14, 0, unlockStates.get(13)));
        frames.add(new FrameItem(R.drawable.bg15, 0, unlockStates.get(14)));

        return frames;
    }

    private void loadBannerAd() {

        BaseAdView bannerAdView = new AdView(this);

        bannerAdView.setAdUnitId(getString(R.string.Admob_Banner_id));

        adContainer.removeAllViews();

        adContainer.addView(bannerAdView);

        AdSize adSize = getAdSize();

        bannerAdView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder().build();

        bannerAdView.loadAd(adRequest);

    }

    @Override
    public void onBackPressed() {

        // Without a network the interstitial is not shown, and the screen simply closes.
        if (AppState.isNetworkAvailable(BackgroundsActivity.this)) {
            try {
                if (interstitialAd != null) {
                    // This tells the interstitial's dismiss callback to finish this screen instead
                    // of opening the crop screen, which is what it does after a frame click.
                    finishAfterAd = true;
                    interstitialAd.show(BackgroundsActivity.this);
                } else {
                    finish();
                }
            } catch (NullPointerException e) {
                finish();
            }
        } else {
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        getSupportActionBar().setTitle("Backgrounds");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        adContainer = findViewById(R.id.ad_view_container);


        if (AppState.isNetworkAvailable(BackgroundsActivity.this)) {
            loadInterstitialAd();

            // post defers the banner load until the container has been laid out, so getAdSize can
            // use its real width. adContainer must be assigned before this point.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });

        }


        // prefs must be set before the loop below, and onResume relies on it too.
        prefs = getSharedPreferences(
                "com.evrorex.parachutephotoframes", Context.MODE_PRIVATE);
        unlockStates.clear();
        for (int i = 0; i < 15; i++) {

            if (i == 1) {

                // Each of the four lockable slots has its own preference key, and a missing key
                // reads as true, meaning locked, so slots 1, 4, 9 and 12 start locked on a fresh
                // install. Writing false unlocks the slot for good. Every other index is always 0,
                // which means unlocked.
                Boolean oneValue = prefs.getBoolean("oneValue", true);
                Log.e("vlaue", "oneValue : " + oneValue);
                if (oneValue) {
                    unlockStates.add(1);

                } else {

                    unlockStates.add(0);
                }

            } else if (i == 4) {
                Boolean fourValue = prefs.getBoolean("fourValue", true);
                Log.e("vlaue", "fourValue : " + fourValue);
                if (fourValue) {
                    unlockStates.add(1);

                } else {

                    unlockStates.add(0);
                }
            } else if (i == 9) {
                Boolean nineValue = prefs.getBoolean("nineValue", true);
                Log.e("vlaue", "nineValue : " + nineValue);
                if (nineValue) {
                    unlockStates.add(1);

                } else {
                    unlockStates.add(0);
                }
            } else if (i == 12) {
                Boolean tweleve = prefs.getBoolean("tweleve", true);
                Log.e("tweleve", "tweleve : " + tweleve);
                if (tweleve) {
                    unlockStates.add(1);

                } else {
                    unlockStates.add(0);
                }

            } else {
                unlockStates.add(0);
            }

        }
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // this code is for vertical orientation
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        // frames must be built before the adapter is attached, because the adapter reads the
        // activity's frames field directly for count, type and binding.
        frames = buildFrames();

        adapter = new FrameAdapter(BackgroundsActivity.this, screenWidth, screenHeight);
        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        // The toolbar up button goes through onBackPressed, so it gets the same
        // interstitial-then-finish behaviour.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is rebuilt from preferences only after a frame has been chosen, so returning to
        // this screen reflects any slot unlocked in the meantime.
        if (AppState.frameSelected) {
            unlockStates.clear();
            for (int i = 0; i < 15; i++) {

                if (i == 1) {

                    Boolean oneValue = prefs.getBoolean("oneValue", true);
                    Log.e("vlaue", "oneValue : " + oneValue);
                    if (oneValue) {
                        unlockStates.add(1);

                    } else {

                        unlockStates.add(0);
                    }

                } else if (i == 4) {
                    Boolean fourValue = prefs.getBoolean("fourValue", true);
                    Log.e("vlaue", "fourValue : " + fourValue);
                    if (fourValue) {
                        unlockStates.add(1);

                    } else {

                        unlockStates.add(0);
                    }
                } else if (i == 9) {
                    Boolean nineValue = prefs.getBoolean("nineValue", true);
                    Log.e("vlaue", "nineValue : " + nineValue);
                    if (nineValue) {
                        unlockStates.add(1);

                    } else {
                        unlockStates.add(0);
                    }
                } else if (i == 12) {
                    Boolean tweleve = prefs.getBoolean("tweleve", true);
                    Log.e("tweleve", "tweleve : " + tweleve);
                    if (tweleve) {
                        unlockStates.add(1);

                    } else {
                        unlockStates.add(0);
                    }

                } else {
                    unlockStates.add(0);
                }

            }
            frames = buildFrames();

            // The adapter reads the outer frames field, so replacing the list and notifying is
            // enough to refresh the grid.
            setFrames(frames);
            adapter.notifyDataSetChanged();

        }

    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();


        InterstitialAd.load(this, getString(R.string.Admob_Middle_Interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("BackgroundsActivity", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("BackgroundsActivity", "onAdLoaded");


                        // The interstitial is loaded once in onCreate. Once it is dismissed or
                        // fails to show, the reference stays null, and later frame clicks open the
                        // crop screen directly.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                interstitialAd = null;
                                // make sure to set your reference to null so you don't
                                // show it a second time.
                                if (finishAfterAd) {
                                    finish();
                                } else {
                                    // This branch is reached after an unlocked frame was clicked.
                                    // The frame choice was stored in AppState before show() was
                                    // called.
                                    Intent intent = new Intent(BackgroundsActivity.this, CropLandscapeActivity.class);
                                    startActivity(intent);

                                }

                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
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

    public void setFrames(List<FrameItem> frames) {
        this.frames = frames;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the background thumbnails in a two-column grid. A lock state of 1 shows the reward
     * overlay on the cell, and clicking it starts a rewarded-ad unlock. A lock state of 0 hides
     * the overlay, and clicking the cell goes on to the crop screen.
     */
    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private int screenWidth, screenHeight;

        public FrameAdapter(Context context, int screenWidth, int screenHeight) {
            this.context = context;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view;
            switch (viewType) {
                case 1: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frames_activity_frames_view, null);
                    return new FrameViewHolder(view);
                }
                case 0:
                default: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frames_activity_frames_view, null);
                    return new FrameViewHolder(view);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // This is 0 for every item built by buildFrames, so both inflate paths produce the
            // same holder.
            return frames.get(position).getLayoutType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int type = holder.getItemViewType();

            switch (type) {
                case 0: {
                    final FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
                    // Cells are half the screen wide and a third of the screen width tall. For
                    // example, a 1080 px screen gives 540 x 360 px cells.
                    frameViewHolder.innerLayout.getLayoutParams().width = screenWidth / 2;
                    frameViewHolder.innerLayout.getLayoutParams().height = screenWidth / 3;
                    // The overlay is sized the same as the cell in both branches, because recycled
                    // holders may come from either state. Only its visibility differs.
                    if (frames.get(position).getLockState() == 0) {

                        frameViewHolder.rewardAdLayout.getLayoutParams().width = screenWidth / 2;
                        frameViewHolder.rewardAdLayout.getLayoutParams().height = screenWidth / 3;
                        frameViewHolder.rewardAdLayout.setVisibility(View.GONE);
                    } else {
                        frameViewHolder.rewardAdLayout.getLayoutParams().width = screenWidth / 2;
                        frameViewHolder.rewardAdLayout.getLayoutParams().height = screenWidth / 3;
                        frameViewHolder.rewardAdLayout.setVisibility(View.VISIBLE);
                    }

                    Glide.with(context).load(frames.get(position).getImageResId()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(frameViewHolder.photoView);


                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        /**
         * The whole item view is clickable. Positions are read at click time, so the holder does
         * not need to store its item.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView photoView;
            public RelativeLayout innerLayout, rewardAdLayout;

            public FrameViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                innerLayout = (RelativeLayout) itemView.findViewById(R.id.inner_lay);
                photoView = (ImageView) itemView.findViewById(R.id.country_photo);
                rewardAdLayout = itemView.findViewById(R.id.reward_ad_lay);
            }

            @Override
            public void onClick(View view) {
                // A lock state of 1 means the slot is still locked and needs a rewarded ad. Any
                // other value opens the frame.
                if (frames.get(getPosition()).getLockState() == 1) {

                    if (AppState.isNetworkAvailable(BackgroundsActivity.this)) {
                        // The dialog cannot be cancelled, which blocks further taps until the ad
                        // either loads or fails. Each outcome path dismisses it.
                        progressDialog = new ProgressDialog(BackgroundsActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Video Ad Loading ....");
                        progressDialog.show();

                        AdRequest adRequest = new AdRequest.Builder().build();


                        RewardedAd.load(BackgroundsActivity.this, getString(R.string.Admob_Rewarded_id), adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                // Handle the error.
                                Log.d("BackgroundsActivity", adError.toString());
                                rewardedAd = null;
                                progressDialog.dismiss();
                                Toast.makeText(BackgroundsActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd ad) {
                                rewardedAd = ad;
                                Log.d("BackgroundsActivity", "Ad was loaded");


                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when the ad is dismissed.
                                        Log.d("BackgroundsActivity", "Ad dismissed fullscreen content");


                                        rewardedAd = null;

                                        // rewardEarned is set only by the reward listener passed
                                        // to show(). If the ad is closed before the reward is
                                        // granted, nothing is stored and the slot stays locked.
                                        if (rewardEarned) {

                                            SharedPreferences.Editor editor = prefs.edit();

                                            // The position-to-key mapping here (1 to "oneValue", 4
                                            // to "fourValue", 9 to "nineValue", 12 to "tweleve")
                                            // must match the three loops that rebuild
                                            // unlockStates. Any other position writes nothing, and
                                            // only these four positions can be locked.
                                            if (getAdapterPosition() == 1) {
                                                editor.putBoolean("oneValue", false);

                                            } else if (getAdapterPosition() == 4) {
                                                editor.putBoolean("fourValue", false);

                                            } else if (getAdapterPosition() == 9) {
                                                editor.putBoolean("nineValue", false);

                                            } else if (getAdapterPosition() == 12) {
                                                editor.putBoolean("tweleve", false);

                                            }

                                            // commit writes synchronously, so the rebuild loop
                                            // below already reads the new false value for the slot
                                            // just unlocked.
                                            editor.commit();

                                            unlockStates.clear();
                                            for (int i = 0; i < 15; i++) {

                                                if (i == 1) {

                                                    Boolean oneValue = prefs.getBoolean("oneValue", true);
                                                    Log.e("vlaue", "oneValue : " + oneValue);
                                                    if (oneValue) {
                                                        unlockStates.add(1);

                                                    } else {

                                                        unlockStates.add(0);
                                                    }

                                                } else if (i == 4) {
                                                    Boolean fourValue = prefs.getBoolean("fourValue", true);
                                                    Log.e("vlaue", "fourValue : " + fourValue);
                                                    if (fourValue) {
                                                        unlockStates.add(1);

                                                    } else {

                                                        unlockStates.add(0);
                                                    }
                                                } else if (i == 9) {
                                                    Boolean nineValue = prefs.getBoolean("nineValue", true);
                                                    Log.e("vlaue", "nineValue : " + nineValue);
                                                    if (nineValue) {
                                                        unlockStates.add(1);

                                                    } else {
                                                        unlockStates.add(0);
                                                    }
                                                } else if (i == 12) {
                                                    Boolean tweleve = prefs.getBoolean("tweleve", true);
                                                    Log.e("vlaue", "tweleve : " + tweleve);
                                                    if (tweleve) {
                                                        unlockStates.add(1);

                                                    } else {
                                                        unlockStates.add(0);
                                                    }

                                                } else {
                                                    unlockStates.add(0);
                                                }

                                            }
                                            frames = buildFrames();

                                            setFrames(frames);

                                            adapter.notifyDataSetChanged();

                                            // The flag is reset so a later rewarded ad that is
                                            // dismissed without a reward does not unlock anything.
                                            rewardEarned = false;
                                            AppState.frameSelected = true;

                                            // The selection is recorded before the crop screen
                                            // starts. This screen then finishes, so going back
                                            // does not return to the grid.
                                            AppState.selectedFrame = getPosition();
                                            Intent intent = new Intent(BackgroundsActivity.this, CropLandscapeActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // Called when ad fails to show.
                                        Log.d("BackgroundsActivity", "Ad failed to show fullscreen content");
                                        rewardedAd = null;
                                        Toast.makeText(BackgroundsActivity.this, "Ad Network issue", Toast.LENGTH_SHORT).show();

                                    }
                                });


                                if (rewardedAd != null) {
                                    progressDialog.dismiss();
                                    rewardedAd.show(BackgroundsActivity.this, new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                            Log.d("BackgroundsActivity", "The user earned the reward");
                                            rewardEarned = true;
                                            Toast.makeText(BackgroundsActivity.this, "Frame Unlocked Successfully", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    rewardEarned = false;
                                    progressDialog.dismiss();
                                    Log.d("BackgroundsActivity", "The rewarded ad wasn't ready yet");
                                    Toast.makeText(BackgroundsActivity.this, "Ad network issue", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else {
                        Toast.makeText(BackgroundsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    // The selected position is stored before the interstitial is shown, because
                    // the dismiss callback opens the crop screen without any extra data.
                    AppState.frameSelected = true;
                    AppState.selectedFrame = getAdapterPosition();
                    if (AppState.isNetworkAvailable(BackgroundsActivity.this)) {
                        try {
                            if (interstitialAd != null) {
                                interstitialAd.show(BackgroundsActivity.this);
                            } else {
                                Intent intent = new Intent(BackgroundsActivity.this, CropLandscapeActivity.class);
                                startActivity(intent);

                            }
                        } catch (NullPointerException e) {
                            Intent intent = new Intent(BackgroundsActivity.this, CropLandscapeActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        Intent intent = new Intent(BackgroundsActivity.this, CropLandscapeActivity.class);
                        startActivity(intent);

                    }
                }
            }
        }
    }
}
