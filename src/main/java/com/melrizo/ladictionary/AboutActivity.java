/*
 * Shows the about screen: onCreate styles the action bar and wires three image views to one shared
 * click listener, which opens an external page for the image that was tapped. The options menu
 * adds a share action that sends the store link through the system chooser. Both the back key and
 * the action-bar up arrow go through ReturnActivityWithAnimation, so leaving this screen plays the
 * same closing animation either way.
 */
package com.melrizo.ladictionary;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {


    /**
     * The three tappable images; they are looked up in onCreate and all share lvwnOnClick, which
     * tells them apart by view id.
     */
    ImageView imvnMelriZo, imvnGooglePlay, imvnFacebook;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //Cambiar icono de Actionbar por el logo de la app.
        ActionBar aB = getSupportActionBar();
        // The logo only replaces the icon when both setDisplayShowHomeEnabled and
        // setDisplayUseLogoEnabled are on.
        aB.setLogo(R.mipmap.ic_melrizo);
        aB.setDisplayShowHomeEnabled(true);
        aB.setDisplayUseLogoEnabled(true);

        //Permitir retornar hacia atras en ActionBar.
        aB.setDisplayHomeAsUpEnabled(true);
        aB.setSubtitle(getString(R.string.creator_info));

        //Cambiar titulo de la ActionBar.
        aB.setTitle(getString(R.string.char_about));

        //Cambiar color a NavigationBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor exists only from API 21, hence the version check; older
            // devices keep the default bar color.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }

        imvnMelriZo = findViewById(R.id.imvMelriZo);
        imvnGooglePlay = findViewById(R.id.imvGooglePlay);
        imvnFacebook = findViewById(R.id.imvFacebook);

        imvnMelriZo.setOnClickListener(lvwnOnClick);
        imvnGooglePlay.setOnClickListener(lvwnOnClick);
        imvnFacebook.setOnClickListener(lvwnOnClick);
    }

    /**
     * One listener for all three images: the switch on v.getId() picks the target, and an id not
     * listed does nothing.
     */
    View.OnClickListener lvwnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent browserIntent;
            switch (v.getId()) {
                case R.id.imvMelriZo:
                    Toast.makeText(AboutActivity.this, getResources().getString(R.string.creator_info), Toast.LENGTH_SHORT).show();
                    // The creator image first shows the creator info as a toast, then opens the
                    // web page in whatever app handles ACTION_VIEW.
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer-site.example/p/apps.html?m=1"));
                    startActivity(browserIntent);
                    break;
                case R.id.imvGooglePlay:
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(browserIntent);
                    break;
                case R.id.imvFacebook:
                    // The fb: scheme only resolves if an installed app handles it; otherwise
                    // startActivity throws and the catch opens the same page over https instead.
                    try {
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000?referrer=app_link"));
                        startActivity(browserIntent);
                    } catch (Exception exc) {
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.developer"));
                        startActivity(browserIntent);
                    }
                    break;
            }
        }
    };

    /**
     * Shared exit path for back and up: finish() followed by overridePendingTransition swaps in
     * the close animations for this transition.
     */
    private void ReturnActivityWithAnimation() {
        finish();
        overridePendingTransition(R.anim.close_enter_intent, R.anim.close_exit_intent);
    }


    //ArrowBar arriba y atras.
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called; ReturnActivityWithAnimation does the finishing and
        // also sets the animation.
        ReturnActivityWithAnimation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    private void ShareApp() {
        // Any exception while building or starting the share intent is caught and ignored, so a
        // failed share shows nothing.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The shared text is the share phrase followed directly by the store link, with no
            // separator added here.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.para_about_share_app) + "https://play.google.com/store/apps/details?id=com.melrizo.ladictionary");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.frase_choose_app)));
        } catch (Exception exc) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Returning true marks the item as handled; only unlisted ids go to the superclass.
            case R.id.itmShare:
                ShareApp();
                return true;
            case android.R.id.home: //Id generico de todas las apps para el arrowBack.
                ReturnActivityWithAnimation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
