package com.evrorex.parachutephotoframes.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.evrorex.parachutephotoframes.R;

import helper.AppState;

import java.io.File;

/**
 * Shows the picture an editor has just saved and shares it through a chooser.
 */
public class ShareActivity extends AppCompatActivity {
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // From Android Q on the editors save through MediaStore and keep its Uri; before, they
        // write a file, which other apps get through the FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUri = AppState.savedImageUri;
        } else {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(AppState.savedImagePath));
        }
        Glide.with(this).load(imageUri).into((ImageView) findViewById(R.id.share_image));
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share Image"));
            }
        });
    }
}
