/*
 * Shows the app's screens as fragments and sends toolbar actions to whichever fragment is showing.
 * showFragment swaps a fragment into the container and tags it with its class name. findFragment
 * looks up that same tag, which is how the menu handlers reach the live MainFrag, DoneFrag or
 * VideoTrimFrag. openFragment and openFragmentForResult instead start SubActivity, naming the
 * fragment class in the intent action. The menu is stored in onCreateOptionsMenu, so the
 * visibility setters have no effect before then. mainFragmentShown decides both whether the merge
 * item is visible and how back is handled.
 */
package com.LorlaRel.AddMusicToVideo.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.LorlaRel.AddMusicToVideo.R;
import com.LorlaRel.AddMusicToVideo.ui.DoneFrag;
import com.LorlaRel.AddMusicToVideo.ui.MainFrag;
import com.LorlaRel.AddMusicToVideo.ui.SubActivity;
import com.LorlaRel.AddMusicToVideo.ui.VideoTrimFrag;

/**
 * Shows fragments in the container, opens them in SubActivity, and owns the toolbar menu whose
 * items call into the fragment shown.
 */
public class BaseActivity extends AppCompatActivity {

    protected Uri fileUri;

    /**
     * Null until onCreateOptionsMenu runs; setItemVisible checks it, so fragments may call the
     * setters earlier without effect.
     */
    private Menu menu;
    /**
     * True while the editor is shown; onPrepareOptionsMenu and onBackPressed both read it.
     */
    private boolean mainFragmentShown;

    /**
     * The fragment is tagged with its class name. A non-null backStackName puts the change on the
     * back stack under that name.
     */
    public void showFragment(String className, String backStackName, Bundle args) {
        // Creates the fragment by reflection from its class name and attaches args as its
        // arguments.
        Fragment fragment = Fragment.instantiate(this, className, args);
        // replace removes whatever fragment the container holds, and the class-name tag is what
        // findFragment relies on later.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, className);
        // With a null name the change is not put on the back stack, so back does not undo it.
        if (backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        // commit only schedules the transaction, so the new fragment cannot be found by tag until
        // the transaction has run.
        transaction.commit();
    }

    public void openFragment(String className, Bundle args) {
        startActivity(subActivityIntent(className, args));
    }

    public void openFragmentForResult(String className, Bundle args, int requestCode) {
        startActivityForResult(subActivityIntent(className, args), requestCode);
    }

    /**
     * SubActivity reads the fragment class name from the action and its arguments from the extras.
     */
    private Intent subActivityIntent(String className, Bundle args) {
        Intent intent = new Intent(this, SubActivity.class);
        intent.setAction(className);
        // With null args the intent carries no extras.
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }

    public void setMainFragmentShown(boolean shown) {
        mainFragmentShown = shown;
        // Makes onPrepareOptionsMenu run again, so the merge item follows the new flag.
        invalidateOptionsMenu();
    }

    public void setBackEnabled(boolean enabled) {
        // The up arrow's tap arrives as android.R.id.home in onOptionsItemSelected, which routes
        // it to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDoneMenuVisible(boolean visible) {
        setItemVisible(R.id.action_done, visible);
    }

    public void setTrimMenuVisible(boolean visible) {
        // Trim and cancel are always shown and hidden together.
        setItemVisible(R.id.action_trim, visible);
        setItemVisible(R.id.action_cancel, visible);
    }

    private void setItemVisible(int id, boolean visible) {
        if (menu != null) {
            menu.findItem(id).setVisible(visible);
        }
    }

    private Fragment findFragment(Class<?> fragmentClass) {
        // Uses the same class-name tag that showFragment sets; it returns null when that fragment
        // is not currently added.
        return getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that fragments can toggle items outside the prepare cycle.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, by which time onCreateOptionsMenu has stored
        // menu.
        setItemVisible(R.id.action_merge, mainFragmentShown);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Each fragment item looks up its fragment by class tag at click time, so it reaches
            // the instance that is attached at that moment.
            case R.id.action_merge:
                ((MainFrag) findFragment(MainFrag.class)).onMergeClicked();
                return true;
            case R.id.action_done:
                ((DoneFrag) findFragment(DoneFrag.class)).returnToHome();
                return true;
            case R.id.action_trim:
                ((VideoTrimFrag) findFragment(VideoTrimFrag.class)).trimVideo();
                return true;
            case R.id.action_cancel:
                ((VideoTrimFrag) findFragment(VideoTrimFrag.class)).cancelTrim();
                return true;
        }
        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * While the editor is shown, back goes through MainFrag's press-twice-to-exit check.
     */
    @Override
    public void onBackPressed() {
        // While the editor is shown, MainFrag decides whether to leave; otherwise the default
        // handling pops the back stack or finishes the activity.
        if (mainFragmentShown) {
            ((MainFrag) findFragment(MainFrag.class)).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }
}
