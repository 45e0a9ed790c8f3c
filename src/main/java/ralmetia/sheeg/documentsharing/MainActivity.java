/*
 * Hosts the navigation drawer and swaps one fragment at a time into frame_layout to match the
 * drawer item chosen. onCreate wires the drawer toggle and fixes the camera's output file. On a
 * first start only, it opens the dashboard through the same selection path that a tap takes.
 * Picture and document results come back to this activity: gallery and camera pictures go on to
 * the crop screen, and the crop result or the picked document is handed to whichever fragment
 * fills frame_layout.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so that code holding no reference to this activity can drive the drawer menu; each
     * onCreate overwrites it with the newest activity's view.
     */
    public static NavigationView navigationView;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The camera writes its picture to this file and its result carries no Uri, so the camera
        // branch of onActivityResult crops from this same Uri; it must be set before any fragment
        // asks for a photo.
        MyUtils.path_capture = Uri.fromFile(new File(getExternalFilesDir(null), "capture.jpg"));

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Only on a first start: after recreation the fragment manager restores the fragment that
        // was showing, and a fresh dashboard would replace it.
        if (savedInstanceState == null) {
            navigationView.getMenu().getItem(0).setChecked(true);
            // Runs onNavigationItemSelected just as a tap would, so the dashboard goes in through
            // the same transaction.
            navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button tap to open or close the drawer; other items fall
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_send_report:
                fragment = FragmentSendReport.newInstance();
                break;
            case R.id.nav_submit_tender:
                fragment = FragmentSubmitTender.newInstance();
                break;
            case R.id.nav_latest_reports:
                fragment = FragmentHistoryLatest.newInstance();
                break;
            case R.id.nav_my_reports:
                fragment = FragmentHistoryMyReport.newInstance();
                break;
            case R.id.nav_new_message:
                fragment = FragmentNewMessage.newInstance();
                break;
            case R.id.nav_received_messages:
                fragment = FragmentReceivedMessage.newInstance();
                break;
            case R.id.nav_sent_messages:
                fragment = FragmentSentMessage.newInstance();
                break;
            case R.id.nav_project_policies:
                fragment = FragmentProjectPolicies.newInstance();
                break;
            case R.id.nav_form_folders:
                fragment = FragmentFormFolders.newInstance();
                break;
            case R.id.nav_change_password:
                fragment = FragmentChangePassword.newInstance();
                break;
            // nav_dashboard and any item id not listed above end here, so a selection always
            // yields a fragment.
            default:
                fragment = FragmentDashboard.newInstance();
        }
        // replace removes whatever fragment held frame_layout; commit is scheduled on the main
        // thread and does not finish before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // The fragments ask for pictures and documents through this activity: pictures go through
    // the crop step, and the crop's result and the document go on to the fragment on screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and crops stop here, so the fragment is never told of them.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MyUtils.SELECT_FROM_GALLERY) {
            CropImage.start(this, data.getData());
        }
        else if (requestCode == MyUtils.SELECT_FROM_CAMERA) {
            // The camera result brings no Uri, so the crop reads the file set up in onCreate.
            CropImage.start(this, MyUtils.path_capture);
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == MyUtils.SELECT_FROM_DOC) {
            // The fragment on screen receives the crop output or the picked document with the
            // original request code, so it must be the one that asked; any other request code is
            // dropped.
            getSupportFragmentManager().findFragmentById(R.id.frame_layout).onActivityResult(requestCode, resultCode, data);
        }
    }
}
