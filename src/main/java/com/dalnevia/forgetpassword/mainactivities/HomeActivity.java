/*
 * Shows the stored account rows from the database in a slide-expandable list, and hosts a
 * slide-out menu that leads to the app's other screens. onCreate loads the rows through
 * DataBaseHandler and either builds a CustomListArrayAdapter or shows "No Fields to display", then
 * wires the buttons to the shared ClickListener. The static flag menuOut records whether the menu
 * is open: menuAnim starts a sliding animation, and onAnimationEnd flips the flag and lays the
 * main view out at the bounds held in AnimParams. The static flag inApp is set before moving to
 * another of the app's screens; while it is false, pausing, stopping or destroying the activity
 * sends the user to LoginActivity.
 */
package com.dalnevia.forgetpassword.mainactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.database.DataFields;
import com.dalnevia.forgetpassword.login.LoginActivity;
import com.dalnevia.forgetpassword.utility.CustomDialog;
import com.dalnevia.forgetpassword.utility.CustomListArrayAdapter;
import com.dalnevia.forgetpassword.utility.HeaderFooterAnimation;
import com.dalnevia.forgetpassword.utility.SavedState;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
* HomeActivity.java - Home page of the application where all accounts are shown in an expandable list.
* Contains slidemenu to Navigate all main activities.
* Contains AddField and Delete Options.
*/

public class HomeActivity extends Activity implements Animation.AnimationListener {
    private ImageView mWelcomeImage;
    private LinearLayout mHeader;
    /**
     * Entries of the slide-out menu; except for Home, each acts only while the menu is open.
     */
    private Button hmHome, hmChangeCode, hmAboutUs, hmImpExp, hmHelp, hmExit;
    /**
     * The Add and Delete buttons under the list. refreshListView, the Delete All handler and the
     * Back key return them to normal mode: Add is visible, the button reads "Delete" and the
     * delete panel is hidden.
     */
    public static Button hmAddField, hmDeleteSelected, hmDeleteAll;
    public static ListView hmDataList;
    private TextView hmWelcome;
    /**
     * menuOut is true while the slide-out menu is open; menuAnim re-derives it from the layout and
     * onAnimationEnd flips it. inApp is true only from a click that leaves for another app screen
     * until the next onResume, and it stops onPause, onStop and onDestroy from redirecting to
     * LoginActivity.
     */
    public static boolean menuOut = false, inApp = false;
    private RelativeLayout hmMainViewRL;
    public static int mLVPosition = 0;
    /**
     * The main layout's measured width and height and the slide distance, which is a quarter of
     * the width. Each menuAnim call rewrites all three.
     */
    private static int w, left, h;
    /**
     * The width of the main layout's visible rectangle; menuAnim compares it with the measured
     * width to tell whether the menu is open.
     */
    private static int mLWidth = 0;
    private static View hmMenu, hmMainLayout;
    private static Animation anim;
    /**
     * Holds the application context after onCreate; menuAnim overwrites it with the activity.
     */
    private static Context context;
    /**
     * Lets the static menuAnim reach this instance, which is registered as the animation listener.
     */
    private static HomeActivity hmActivity;
    /**
     * Holds the bounds that layoutApp gives the main layout once the current slide ends.
     */
    private static AnimParams animParams = new AnimParams();
    private DataBaseHandler dbHandler = new DataBaseHandler(this);
    /**
     * The latest snapshot of every row in the database, reloaded by onCreate and by
     * refreshListView.
     */
    private List<DataFields> allFieldslist;
    public static ActionSlideExpandableListView hmDataListName = null;
    /**
     * The panel with the delete controls; the Back key treats its visibility as meaning delete
     * mode is on.
     */
    public static LinearLayout mDeleteFieldLL;
    private static final int LAYOUT_ID = R.layout.single_expandable_list;
    /**
     * Rows picked for deletion. It is rebuilt from the adapter's deletePositions flags on each
     * Delete press and read again when the dialog is confirmed.
     */
    private List<DataFields> mFieldId = new ArrayList<DataFields>();
    public static ArrayList<String> allFieldNames = new ArrayList<String>();
    public static ArrayList<String> mSameAcc = new ArrayList<String>();
    /**
     * A new adapter is built on each reload with data, so this reference is replaced each time.
     */
    public static CustomListArrayAdapter mAdapter;
    /**
     * menuAnim changes whether this container is clickable before each slide.
     */
    private static LinearLayout mListViewLL;

    /**
     * onCreate() method of the activity which is invoked when Activity is first
     * instantiated.
     **/

    @Override
    public void onCreate(Bundle savedData) {

        super.onCreate(savedData);

        setContentView(LAYOUT_ID);

        Log.i("HOME", "Home");

        // Initializing Variables and Objects.

        context = getApplicationContext();
        // This must be stored before any touch or key can call menuAnim, because the static method
        // reads it.
        hmActivity = this;
        // Static fields live as long as the process, so this reset makes a new instance start with
        // the menu marked closed.
        menuOut = false;
        hmMenu = findViewById(R.id.MenuLL);
        hmMainLayout = findViewById(R.id.hmMainLayout);
        hmHome = (Button) findViewById(R.id.HomeBT);
        hmChangeCode = (Button) findViewById(R.id.ChangeCodeBT);
        hmAboutUs = (Button) findViewById(R.id.AboutUsBT);
        hmImpExp = (Button) findViewById(R.id.ImportExport);
        hmHelp = (Button) findViewById(R.id.HelpBT);
        hmExit = (Button) findViewById(R.id.ExitBT);
        hmAddField = (Button) findViewById(R.id.hmAddField);
        hmDeleteSelected = (Button) findViewById(R.id.hmDeleteSelected);
        hmDeleteAll = (Button) findViewById(R.id.hmDeleteAll);
        hmWelcome = (TextView) findViewById(R.id.hmWelcome);
        mWelcomeImage = (ImageView) findViewById(R.id.hmWelcomeImage);
        hmDataListName = (ActionSlideExpandableListView) findViewById(R.id.list);
        mListViewLL = (LinearLayout) findViewById(R.id.hmMainViewLL);
        mDeleteFieldLL = (LinearLayout) findViewById(R.id.hmDeleteFieldLL);
        mHeader = (LinearLayout) findViewById(R.id.hmHeader);
        hmMainViewRL = (RelativeLayout) findViewById(R.id.hmMainViewRL);

        hmHome.setOnClickListener(new ClickListener());
        hmChangeCode.setOnClickListener(new ClickListener());
        hmImpExp.setOnClickListener(new ClickListener());
        hmAboutUs.setOnClickListener(new ClickListener());
        hmHelp.setOnClickListener(new ClickListener());
        hmExit.setOnClickListener(new ClickListener());

        // Home is the current screen, so its menu entry is drawn in the highlighted colours.
        hmHome.setBackgroundColor(context.getResources().getColor(R.color.menu_background));
        hmHome.setTextColor(context.getResources().getColor(R.color.menu_text_clicked));

        // The typeface file is loaded from the assets, using the path kept in the font string
        // resource.
        Typeface font = Typeface.createFromAsset(getAssets(), getApplicationContext()
                .getResources().getString(R.string.font));
        hmAddField.setTypeface(font);
        hmHome.setTypeface(font);
        hmChangeCode.setTypeface(font);
        hmImpExp.setTypeface(font);

        hmMainLayout.findViewById(R.id.hmMenuButton).setOnClickListener(new ClickListener());
        hmAddField.setOnClickListener(new ClickListener());
        hmDeleteSelected.setOnClickListener(new ClickListener());
        hmDeleteAll.setOnClickListener(new ClickListener());

        // Getting all fields from Dataase Handler class.

        try {
            // The adapter's static selection state and the local pick list are reset before a new
            // adapter is built from fresh rows.
            CustomListArrayAdapter.mFieldId.clear();
            CustomListArrayAdapter.count = 0;
            mFieldId.clear();
            allFieldslist = dbHandler.getAllFields();

            hmDataListName = (ActionSlideExpandableListView) findViewById(R.id.list);

            // Checking for empty list.Show List if data exists, else, show
            // "No Fields to display"

            int size = allFieldslist.size();
            // The welcome image is hidden in both branches; only the text is shown when there are
            // no rows.
            if (size != 0) {
                mAdapter = new CustomListArrayAdapter(this, R.layout.expandable_list_item, allFieldslist);
                mWelcomeImage.setVisibility(View.INVISIBLE);
                hmWelcome.setVisibility(View.INVISIBLE);
                hmDataListName.setAdapter(mAdapter);
            } else {
                hmDataListName.setVisibility(View.INVISIBLE);
                mWelcomeImage.setVisibility(View.INVISIBLE);
                hmWelcome.setVisibility(View.VISIBLE);
                hmWelcome.setText("No Fields to display");
            }
        } catch (NullPointerException ne) {
        }

        // Taps on an item's name and password views only close the menu if it is open; they do
        // nothing else here.
        hmDataListName.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            public void onClick(View listView, View buttonview, int position) {
                if (menuOut) {
                    menuAnim();

                }
            }
        }, R.id.displayRecordName, R.id.displayRecordPwd);

        // The same handling for the item's delete check box and expand toggle.
        hmDataListName.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            public void onClick(View listView, View buttonview, int position) {
                if (menuOut) {
                    menuAnim();
                }
            }
        }, R.id.deleteCheck, R.id.expandable_toggle_button);

        // setting ontouch listener to hmDataList, so that, if slide-menu appears
        // it disappears.

        hmDataListName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isMenuOut = false;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Each touch on the list resets its layout so the bottom margin equals the Add
                // button's height plus 5 pixels, which keeps the last rows above the button.
                lp.setMargins(0, 0, 0, hmAddField.getHeight() + 5);
                hmDataListName.setLayoutParams(lp);
                if (menuOut) {
                    menuAnim();
                    isMenuOut = true;

                }
                // Returning true when the menu was open consumes the touch, so it only closes the
                // menu; returning false lets the list scroll and handle taps as usual.
                return isMenuOut;
            }
        });

        // setting ontouch listener to "hmMainLayout", so that, if slide-menu appears
        // it disappears.

        hmMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isMenuOut = false;
                if (menuOut) {
                    menuAnim();
                    isMenuOut = true;
                }
                // The same rule applies here: the touch is consumed only when it closes an open
                // menu.
                return isMenuOut;
            }
        });

        // setting ontouch listener to "hmMainViewRL", so that, if slide-menu
        // appears it disappears.
        hmMainViewRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isMenuOut = false;
                if (menuOut) {
                    menuAnim();
                    isMenuOut = true;
                }
                return isMenuOut;
            }
        });

        // Starts the entry animation for the header and the Add button.
        HeaderFooterAnimation.animationOnStart(getApplicationContext(), mHeader, hmAddField, 0);
    }

    @Override
    /** Called when Application is resumed. */
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so leaving this screen later counts as leaving the app unless a
        // click handler sets inApp again first.
        inApp = false;
    }

    @Override
    /** Called when Application is stopped , but not destroyed(still in memory). */
    protected void onStop() {
        super.onStop();

        // if the app is left, remove app-state and launch LoginActivity
        if (!inApp) {
            // Android calls onStop after onPause, so when the user leaves, the "HomeActivity"
            // state saved in onPause is replaced here with null before LoginActivity starts again.
            SavedState.setState(HomeActivity.this, null);
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    /**  Called when Application is destroyed. */
    protected void onDestroy() {
        super.onDestroy();

        // if the app is left, remove app-state, launch LoginActivity
        // and close the current Instance
        if (!inApp) {
            // Beyond what onStop does, this also calls finish when the activity is destroyed
            // without in-app navigation.
            SavedState.setState(HomeActivity.this, null);
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    /** Called when Application is not in Foreground. */
    protected void onPause() {
        super.onPause();

        if (!inApp) {
            // When the screen loses the foreground without a handler having set inApp, this
            // records "HomeActivity" as the saved state and opens LoginActivity.
            SavedState.setState(HomeActivity.this, "HomeActivity");
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
        }

    }

    // Method to refresh the List-View, incase any update, delete , addfiled is
    // done.

    public void refreshListView() {
        // Leaves delete mode first: Add is shown, the button label goes back to "Delete" and the
        // delete panel is hidden.
        hmAddField.setVisibility(View.VISIBLE);
        hmDeleteSelected.setText("Delete");
        mDeleteFieldLL.setVisibility(View.GONE);

        try {
            // As in onCreate, the adapter's selection state is reset so the rebuilt list starts
            // with nothing selected.
            CustomListArrayAdapter.mFieldId.clear();
            CustomListArrayAdapter.count = 0;
            mFieldId.clear();

            // The rows are reloaded from the database, and a new adapter replaces the old one
            // whenever the table is not empty.
            allFieldslist = dbHandler.getAllFields();
            int size = allFieldslist.size();
            if (size != 0) {
                mAdapter = new CustomListArrayAdapter(this, R.layout.expandable_list_item, allFieldslist);
                mWelcomeImage.setVisibility(View.INVISIBLE);
                hmWelcome.setVisibility(View.INVISIBLE);
                hmDataListName.setAdapter(mAdapter);

            } else {
                hmDataListName.setVisibility(View.INVISIBLE);
                mWelcomeImage.setVisibility(View.INVISIBLE);
                hmWelcome.setVisibility(View.VISIBLE);
                hmWelcome.setText("No Fields to display");
            }

        } catch (NullPointerException ne) {
        }
    }

    // Class to implement click events of "Buttons " and "Menu-items" of
    // HomeActivity.

    class ClickListener implements View.OnClickListener {
        /**
         * Dispatches on the clicked view's id. The menu button always toggles the menu; for Add,
         * Delete and Delete All, a click while the menu is open only closes it.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.hmMenuButton:
                    menuAnim();
                    break;

                case R.id.hmAddField:
                    if (menuOut) {
                        menuAnim();
                        break;
                    }
                    menuOut = false;
                    // inApp is set before startActivity, so the pause and stop of this screen that
                    // follow skip the redirect to LoginActivity; this screen is then finished.
                    inApp = true;
                    Intent afIntent = new Intent(HomeActivity.this, AddFieldActivity.class);
                    afIntent.putExtra("fromHome", "newField");
                    afIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(afIntent);
                    finish();
                    break;

                case R.id.hmDeleteSelected:
                    if (menuOut) {
                        menuAnim();
                        break;
                    }

                    // Position i is picked when deletePositions[i] is true, and the row is read
                    // from the list at that position. For example, flags [false, true, true] pick
                    // rows 1 and 2.
                    mFieldId.clear();
                    for (int i = 0; i < CustomListArrayAdapter.deletePositions.length; i++) {
                        if (CustomListArrayAdapter.deletePositions[i]) {
                            mFieldId.add((DataFields) hmDataListName.getItemAtPosition(i));
                        }
                    }
                    // When nothing is flagged, only a toast is shown and no dialog opens.
                    if (!mFieldId.isEmpty()) {

                        AlertDialog.Builder alertSelected = new AlertDialog.Builder(HomeActivity.this);

                        alertSelected.setTitle("Confirm")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage("Do you want to delete selected account(s)?")
                                .setPositiveButton("Delete",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                // mFieldId is read when the user confirms. Each
                                                // picked row is deleted in turn, then every flag is
                                                // cleared and the list is reloaded, which also
                                                // leaves delete mode.
                                                if (!mFieldId.isEmpty()) {
                                                    for (int i = 0; i < mFieldId.size(); i++) {
                                                        dbHandler.deleteField(mFieldId
                                                                .get(i));
                                                    }
                                                    Arrays.fill(CustomListArrayAdapter.deletePositions, false);
                                                    refreshListView();

                                                } else {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Select a field to delete !",
                                                            Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        }).setNegativeButton("Cancel", null);
                        alertSelected.show();

                    } else {
                        Toast.makeText(getApplicationContext(), "Select an Account to delete !",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.hmDeleteAll:
                    if (menuOut) {
                        menuAnim();
                        break;
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
                    alert.setTitle("Confirm").setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage("Do you want to delete all Accounts?")
                            .setPositiveButton("Delete All", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A return value of 0 from deleteAllAccounts is reported as a
                                    // failure; the screen leaves delete mode and reloads in either
                                    // case.
                                    int status = dbHandler.deleteAllAccounts();
                                    if (status == 0) {
                                        Toast.makeText(getApplicationContext(),
                                                "Failed to delete all fields!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    hmDeleteSelected.setText("Delete");
                                    mDeleteFieldLL.setVisibility(View.GONE);
                                    hmAddField.setVisibility(View.VISIBLE);
                                    refreshListView();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.show();
                    break;


                // This is already the Home screen, so this entry only closes the menu.
                case R.id.HomeBT:
                    if (menuOut) {
                        menuAnim();
                    }
                    break;

                // Acts only while the menu is open: it clears menuOut, sets inApp, opens
                // ChangeCodeActivity with menu_click set to "from_home" and finishes this screen.
                case R.id.ChangeCodeBT:
                    if (menuOut) {
                        menuOut = false;
                        inApp = true;
                        Intent cc_intent = new Intent(HomeActivity.this,
                                ChangeCodeActivity.class);
                        cc_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cc_intent.putExtra("menu_click", "from_home");
                        startActivity(cc_intent);
                        finish();
                    }
                    break;

                // Follows the same pattern as ChangeCodeBT, but opens ExportTabActivity.
                case R.id.ImportExport:
                    if (menuOut) {
                        menuOut = false;
                        inApp = true;
                        Intent ie_intent = new Intent(HomeActivity.this,
                                ExportTabActivity.class);
                        ie_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ie_intent.putExtra("menu_click", "from_home");
                        startActivity(ie_intent);
                        finish();
                    }
                    break;

                // Opens HelpActivity and finishes this screen, with inApp set first.
                case R.id.HelpBT:
                    if (menuOut) {
                        inApp = true;
                        Intent hp_intent = new Intent(
                                HomeActivity.this, HelpActivity.class);
                        hp_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(hp_intent);
                        finish();
                    }
                    break;

                case R.id.AboutUsBT:
                    if (menuOut) {
                        // Unlike the other menu targets, AboutUsActivity is opened without
                        // finishing this screen. The menu is closed first only when the input
                        // method manager reports that it is active.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            menuAnim();
                        }
                        inApp = true;
                        Intent ab_intent = new Intent(
                                HomeActivity.this, AboutUsActivity.class);
                        ab_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(ab_intent);
                    }


                    break;

                case R.id.ExitBT:

                    if (menuOut) {
                        // Exit shows the app's CustomDialog and does not finish the activity here.
                        CustomDialog cdd = new CustomDialog(HomeActivity.this);
                        cdd.show();
                    }
                    break;
            }
        }


    }

    // Slides the main layout to show or hide the slide-menu.
    public static void menuAnim() {
        // The open state is read from the layout's geometry rather than taken from the flag. This
        // relies on the static views stored in onCreate, so it must not run before onCreate has
        // set them.
        context = hmActivity;
        w = hmMainLayout.getMeasuredWidth();
        h = hmMainLayout.getMeasuredHeight();
        Rect mCor = new Rect();
        hmMainLayout.getLocalVisibleRect(mCor);
        mLWidth = mCor.width();
        // A main layout whose visible width equals its measured width counts as closed. The flag
        // holds the state before the slide, and onAnimationEnd flips it afterwards.
        if (mLWidth == w) {
            menuOut = false;
        } else {
            menuOut = true;
        }

        if (!menuOut) {
            mListViewLL.setClickable(false);
        } else {
            mListViewLL.setClickable(true);
        }

        // The slide distance is a quarter of the width; for example, a width of 800 gives left =
        // 200.
        left = (int) (hmMainLayout.getMeasuredWidth() * 0.25);

        if (!menuOut) {

            // Opening: the layout slides right by left and targets (left, 0, left + w, h), which
            // is (200, 0, 1000, h) for w = 800. The menu is made visible before it is uncovered.
            anim = new TranslateAnimation(0, left, 0, 0);
            hmMenu.setVisibility(View.VISIBLE);
            animParams.init(left, 0, left + w, h);
        } else {
            // Closing: after an opening slide, layoutApp has placed the layout at left, so sliding
            // by -left brings it back to x = 0, with (0, 0, w, h) as the target.
            anim = new TranslateAnimation(0, -left, 0, 0);
            animParams.init(0, 0, w, h);
        }
        // The slide takes 500 ms, and fillAfter keeps the slid position until onAnimationEnd moves
        // the view for real.
        anim.setDuration(500);
        // Registering the activity as listener is what makes onAnimationEnd run and finish the
        // state change.
        anim.setAnimationListener(hmActivity);
        anim.setFillAfter(true);

        hmMainLayout.startAnimation(anim);

    }

    void layoutApp(boolean menuOut) {
        // The view is moved to the stored bounds before its animation is cleared; clearing removes
        // the fill-after offset, which would otherwise be added on top of the new position.
        hmMainLayout.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
        hmMainLayout.clearAnimation();

    }

    /**
     * Holds the main layout's target left, top, right and bottom after a slide, in the parent's
     * pixel coordinates.
     */
    static class AnimParams {
        int left, right, top, bottom;

        void init(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }



    public void onAnimationEnd(Animation anim) {
        // Flips menuOut to the state after the slide, since menuAnim left it holding the state
        // before. Once the layout has slid back over the menu, the menu is hidden again.
        menuOut = !menuOut;
        if (!menuOut) {
            hmMenu.setVisibility(View.INVISIBLE);
        }
        layoutApp(menuOut);

    }

    public void onAnimationRepeat(Animation anim) {

    }

    public void onAnimationStart(Animation anim) {

    }

    /**
     * Back closes an open menu first, then leaves delete mode if its panel is showing, and
     * otherwise opens CustomDialog; Menu toggles the slide-out menu.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (menuOut) {
                menuAnim();
            } else if (mDeleteFieldLL.getVisibility() == View.VISIBLE) {
                hmDeleteSelected.setText("Delete");
                mDeleteFieldLL.setVisibility(View.GONE);
                hmAddField.setVisibility(View.VISIBLE);
                refreshListView();
            } else {
                CustomDialog cdd = new CustomDialog(HomeActivity.this);
                cdd.show();
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuAnim();
        }
        // Back and Menu never reach the default handling, so Back never finishes the activity
        // directly; other keys, such as volume, do.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }
}
