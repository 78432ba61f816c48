/*
 * Shows and edits the signed-in user's account: onCreate reads name, email, DNI, phone and avatar
 * URL from ApplicationData, fills read-only rows with them, and sets up a two-page ViewPager of a
 * QR page and a barcode page with an ink indicator. Tapping the edit icon swaps every read-only
 * row for an editable one prefilled from the current values. Each per-field OK icon validates its
 * field, writes it to ApplicationData and to the matching instance field, and restores its
 * read-only row. findViews must run before any field is filled or listener attached, since every
 * view field is null until then.
 */
package com.lanmerix.cine.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.google.android.material.button.MaterialButton;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.FragmentUserBarCode;
import com.lanmerix.cine.fragments.FragmentUserQR;
import com.lanmerix.cine.fragments.PageFragmentAdapter;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.FontSpan;
import com.lanmerix.cine.views.Circle;
import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.squareup.picasso.Picasso;

public class ProfileActivity extends AppCompatActivity {

    //region Components
    private ImageView ivAvatar;
    /**
     * Bound to R.id.ivEditName, yet its click opens the edit rows of all three fields at once.
     */
    private ImageView ivEdit;
    private ImageView ivOkName;
    private ImageView ivOkDni;
    private ImageView ivOkTelefono;
    private CustomEditText etName;
    private CustomEditText etDni;
    private CustomEditText etTelefono;
    private TextView tvName;
    private TextView tvEmail;
    private TextView tvDni;
    private TextView tvTelefono;
    private TextView tvToolbarTitle;
    /**
     * Read-only rows; each is GONE while its matching lyEdit row is VISIBLE, and the OK handlers
     * swap them back.
     */
    private LinearLayout lyName;
    private LinearLayout lyDni;
    private LinearLayout lyTelefono;
    private LinearLayout lyEditName;
    private LinearLayout lyEditDni;
    private LinearLayout lyEditTelefono;
    /**
     * Outer edit container, shown on edit and hidden again only after all three per-field edit
     * rows are GONE.
     */
    private LinearLayout lyEdit;
    /**
     * Their error text is set when validation fails and cleared by the text watchers as soon as
     * the field changes.
     */
    private CustomTextInputLayout tiName;
    private CustomTextInputLayout tiDni;
    private CustomTextInputLayout tiTelefono;
    private MaterialButton btChangePoints;
    //endregion

    //region Variables
    private Context mContext;
    /**
     * Cached copies of the stored profile values, kept in step with ApplicationData by the OK
     * handlers.
     */
    private String urlAvatar;
    private String email;
    /**
     * 0 means no DNI is stored: both the display and the edit prefill skip it.
     */
    private long dni;
    private String name;

    private ViewPager mPager;
    private PageFragmentAdapter mAdapter;
    private InkPageIndicator mIndicator;
    /**
     * Null or a single space both count as no phone and are never shown.
     */
    private String telefono;
    //endregion


    //region Base Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        // Must come before getSupportActionBar, which otherwise has no toolbar to return.
        setSupportActionBar(toolbar);

        mContext = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            tvToolbarTitle.setText(getString(R.string.my_account));

            // Runs only inside the null check, since paintBackArrow also uses the action bar.
            paintBackArrow();
        }

        findViews();

        //region Get User Data And Fill In
        email = ApplicationData.getRegistrationEmail(mContext);
        name = ApplicationData.getUserDisplayName(mContext);
        dni = ApplicationData.getUserDni(mContext);
        urlAvatar = ApplicationData.getAvatarUrl(mContext);
        telefono = ApplicationData.getUserPhone(mContext);

        // isEmpty is called directly on name and email, so neither may be null here; name and
        // email are shown only together, so if either is empty both views keep their layout text.
        if (!name.isEmpty() && !email.isEmpty()) {
            tvName.setText(name);
            tvEmail.setText(getString(R.string.email) + " " + email);
        }

        if (dni != 0) {
            // Concatenating with "" turns the long into its decimal text, e.g. 12345678 becomes
            // "12345678".
            tvDni.setText(dni + "");
        }

        if (telefono != null && !telefono.equals(" ")) {
            tvTelefono.setText(telefono);
        }

        if (!urlAvatar.isEmpty()) {

            Uri uri = Uri.parse(urlAvatar);

            // Picasso loads the avatar off the main thread and applies the Circle transformation
            // before setting it on ivAvatar.
            Picasso.with(mContext)
                    .load(uri)
                    .transform(new Circle())
                    .into(ivAvatar);
        }
        //endregion

        //region Set Tabs And Pager
        mAdapter = new PageFragmentAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        setupViewPager(mPager);

        mIndicator = findViewById(R.id.indicator);
        // The indicator is attached after the pager already has its adapter.
        mIndicator.setViewPager(mPager);
        //endregion

        //region Listeners
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke clears a previous validation error so it does not linger while the
                // user corrects the field.
                tiName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etDni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tiDni.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etTelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tiTelefono.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //region Set Text On Text Input Layout
                etName.setText(tvName.getText());

                // With no stored DNI the box is left untouched instead of showing 0.
                if (dni != 0) {
                    etDni.setText(dni + "");
                }

                if (telefono != null && !telefono.equals(" ")) {
                    etTelefono.setText(telefono);
                }
                //endregion

                //region Set View Visibility
                lyEdit.setVisibility(View.VISIBLE);
                lyEditName.setVisibility(View.VISIBLE);
                lyEditDni.setVisibility(View.VISIBLE);
                lyEditTelefono.setVisibility(View.VISIBLE);
                lyName.setVisibility(View.GONE);
                lyDni.setVisibility(View.GONE);
                lyTelefono.setVisibility(View.GONE);
                //endregion
            }
        });

        ivOkName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //region Validation
                String temp_name = etName.getText().toString().trim();

                if (!temp_name.isEmpty()) {

                    // tvName first gets the raw text, then the trimmed value below overwrites it,
                    // so surrounding spaces never stay on screen.
                    tvName.setText(etName.getText());

                    //region Hide Edits, Show Texts
                    lyEditName.setVisibility(View.GONE);
                    lyName.setVisibility(View.VISIBLE);
                    //endregion

                    if (lyEditDni.getVisibility() == View.GONE &&
                            lyEditTelefono.getVisibility() == View.GONE) {
                        lyEdit.setVisibility(View.GONE);
                    }

                    //region Set Name Value On Variable And Stored Data
                    ApplicationData.setUserDisplayName(mContext, temp_name);
                    name = temp_name;
                    //endregion

                    tvName.setText(name);

                } else {
                    // setFieldError wraps the message in the custom font before it is shown.
                    tiName.setError(setFieldError(getResources().getString(R.string.invalid_name)));
                }
                //endregion
            }
        });

        ivOkDni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //region Validation
                String temp_dni = etDni.getText().toString().trim();

                // Only digits, at most 18 of them, so Long.valueOf always fits; anything else is
                // refused as an invalid DNI.
                if (temp_dni.matches("\\d{1,18}")) {

                    tvDni.setText(etDni.getText());

                    //region Hide Edits, Show Texts
                    lyEditDni.setVisibility(View.GONE);
                    lyDni.setVisibility(View.VISIBLE);
                    //endregion

                    if (lyEditName.getVisibility() == View.GONE &&
                            lyEditTelefono.getVisibility() == View.GONE) {
                        lyEdit.setVisibility(View.GONE);
                    }

                    //region Set Dni Value On Variable And Stored Data
                    ApplicationData.setUserDni(mContext, Long.valueOf(temp_dni));
                    dni = Long.valueOf(temp_dni);
                    //endregion

                    tvDni.setText(dni + "");
                    // Rebuilds the pager after a DNI change so both pages are created anew.
                    setupViewPager(mPager);

                } else {
                    tiDni.setError(setFieldError(getResources().getString(R.string.invalid_dni)));
                }
                //endregion
            }
        });

        ivOkTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //region Validation
                String temp_telefono = etTelefono.getText().toString().trim();

                // Only emptiness after trimming is checked; any other text is accepted as a phone.
                if (!temp_telefono.isEmpty()) {

                    tvTelefono.setText(etTelefono.getText());

                    //region Hide Edits, Show Texts
                    lyEditTelefono.setVisibility(View.GONE);
                    lyTelefono.setVisibility(View.VISIBLE);
                    //endregion

                    if (lyEditName.getVisibility() == View.GONE &&
                            lyEditDni.getVisibility() == View.GONE) {
                        lyEdit.setVisibility(View.GONE);
                    }

                    //region Set Phone Value On Variable And Stored Data
                    ApplicationData.setUserPhone(mContext, temp_telefono);
                    telefono = temp_telefono;
                    //endregion

                    tvTelefono.setText(telefono + "");

                } else {
                    tiTelefono.setError(setFieldError(getResources().getString(R.string.invalid_telefono)));
                }
                //endregion
            }
        });

        //region Anim secction
        doBounceAnimation(btChangePoints);
        btChangePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only shows a short toast with that string resource.
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(R.string.tab_proximos_estrenos),
                        Toast.LENGTH_SHORT).show();
            }
        });
        //endregion

        //endregion
    }

    /**
     * Returns true without inflating any menu, so the toolbar shows no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen, returning to whatever started it.
        if (id == android.R.id.home) {
            finish();
        }

        // Every item is reported as handled, including ones other than home.
        return true;
    }
    //endregion

    //region Methods
    private void findViews() {

        // Every view field used by onCreate and the listeners is bound here from activity_profile.
        ivAvatar = findViewById(R.id.ivAvatar);

        tvName = findViewById(R.id.tvName);
        tvDni = findViewById(R.id.tvDni);
        tvEmail = findViewById(R.id.tvEmail);
        tvTelefono = findViewById(R.id.tvTelefono);

        etName = findViewById(R.id.etName);
        etDni = findViewById(R.id.etDni);
        etTelefono = findViewById(R.id.etTelefono);

        tiName = findViewById(R.id.tiName);
        tiDni = findViewById(R.id.tiDni);
        tiTelefono = findViewById(R.id.tiTelefono);

        lyName = findViewById(R.id.lyName);
        lyDni = findViewById(R.id.lyDni);
        lyTelefono = findViewById(R.id.lyTelefono);
        lyEditName = findViewById(R.id.lyEditName);
        lyEditDni = findViewById(R.id.lyEditDni);
        lyEditTelefono = findViewById(R.id.lyEditTelefono);

        ivEdit = findViewById(R.id.ivEditName);
        ivOkName = findViewById(R.id.ivOkName);
        ivOkDni = findViewById(R.id.ivOkDni);
        ivOkTelefono = findViewById(R.id.ivOkTelefono);

        lyEdit = findViewById(R.id.lyEdit);

        btChangePoints = findViewById(R.id.btChangePoints);

    }

    /**
     * Each call builds a new adapter with the QR page first and the barcode page second; setting
     * it replaces the adapter the pager held before.
     */
    private void setupViewPager(ViewPager viewPager) {
        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentUserQR());
        adapter.addFragment(new FragmentUserBarCode());
        viewPager.setAdapter(adapter);
    }

    /**
     * Loads the font from the app assets anew on every call and applies it to the whole error
     * text.
     */
    public SpannableString setFieldError(String errorText) {
        SpannableString ss = new SpannableString(errorText);
        Typeface externalFont = Typeface.createFromAsset(this.getAssets(), "Product Sans Regular.ttf");
        // The span covers index 0 to length, so the full message uses the font;
        // EXCLUSIVE_EXCLUSIVE keeps it from growing if text is added at either edge.
        ss.setSpan(new FontSpan(externalFont), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    //region Anim Methods
    private void doBounceAnimation(View targetView) {
        // Shifts the view 25 px right and back to 0 with elastic in-out easing, starting after 500
        // ms and lasting 1500 ms, once.
        ObjectAnimator mover = ObjectAnimator.ofFloat(targetView, "translationX", 0, 25, 0);
        mover.setInterpolator(new EasingInterpolator(Ease.ELASTIC_IN_OUT));
        mover.setStartDelay(500);
        mover.setDuration(1500);
        mover.start();
    }
    //endregion

    //region Paint MenuItem Home
    protected void paintBackArrow() {
        // Tints the back arrow white with SRC_ATOP and sets it as the up indicator; any failure,
        // such as a null drawable or action bar, is printed and the default arrow stays.
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable e) {
            System.err.println(e);
        }
    }
    //endregion

    //endregion
}
