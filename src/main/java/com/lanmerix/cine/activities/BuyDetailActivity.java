/*
 * Shows the checkout summary for a cinema purchase that arrives as a serialized Compra, and lets
 * the buyer confirm an email and accept terms before the payment screen opens. onCreate copies the
 * rate, seat and combo selections out of the Compra, turns them into summaryItems rows for a
 * vertical RecyclerView, and wires its listeners only when a current complex JSON is stored;
 * otherwise it restarts at the complex chooser. A logged-in user can fetch coupons into a second,
 * horizontal list, whose results come back through onResponseCupones, and can move checked coupons
 * into the summary and back again. summaryItems and couponList are the lists the two adapters
 * display, so every change to them is followed by notifyDataSetChanged or a rebuilt adapter. Taps,
 * checks and swipes come back from the adapters through the listener interfaces this class
 * implements.
 */
package com.lanmerix.cine.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.interfaces.ISyncCupones;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Combo;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.SummaryItem;
import com.lanmerix.cine.models.TipoButaca;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.RecyclerItemTouchHelper;
import com.lanmerix.cine.views.adapters.CouponsAdapter;
import com.lanmerix.cine.views.adapters.SummaryAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the callback target for both adapters, the swipe helper, the coupon sync and the data
 * finder, so all list events come back into this activity's own fields.
 */
public class BuyDetailActivity extends AppCompatActivity implements CouponsAdapter.ITouchCouponListener,
        SummaryAdapter.ITouchSummaryItemListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ISyncCupones, IDataFinder {
    /**
     * The same text is sent as the value of the CUPONES_BUY_DETAIL extra when the coupon tap
     * redirects to login.
     */
    public static final String TAG = "BUY_DETAIL_ACTIVITY";

    private Context mContext;
    /**
     * Parsed from ApplicationData.getComplejoActual in onCreate and stays null when no complex is
     * stored, in which case syncCupones requests nothing.
     */
    private Complejo mComplejo;
    //Adapters RecyclerView
    private SummaryAdapter mAdapter;
    /**
     * Created only in initRecyclerViewCoupons, so it is null until a non-empty coupon list has
     * arrived.
     */
    private CouponsAdapter mCouponAdapter;
    //Menu
    private Menu mMenu;
    //LayoutManagers
    private LinearLayoutManager mLayoutManager, mCouponLayoutManager;
    //Dialog Add Coupon
    private Dialog myDialog;
    //Recycler Ticket and Candy
    private List<SummaryItem> summaryItems = new ArrayList<>();
    /**
     * Row type codes stored in each SummaryItem: rate rows get TYPE_TICKET, combo rows TYPE_CANDY,
     * and rows built by createItemSummary TYPE_COUPON.
     */
    private static final int TYPE_TICKET = 1;
    private static final int TYPE_PROMO_TICKET = 2;
    private static final int TYPE_CANDY = 3;
    private static final int TYPE_COUPON = 4;
    //Coupons
    private List<Cupon> couponList = new ArrayList<>();
    //barra de navegación
    private TextView tvToolbarTitle;
    //Buttons
    private MaterialCardView btBuy;
    /**
     * Shown by onTouchCouponRequest while at least one coupon is checked, and hidden by addCoupon
     * once couponList is empty.
     */
    private MaterialButton btAddCoupon;

    //TextInputLayout
    private CustomTextInputLayout tiEmail, tiConfirmEmail;
    //EditText
    private CustomEditText etEmail, etConfirmEmail;
    //Layout
    private RelativeLayout rlAddCoupon, rlParent;
    //TextView
    private CustomTextViewBold tvTotal, tvTotalButton, tvNoHayCupones;
    /**
     * Tapping it opens the terms dialog, whose OK button also checks rbTerms.
     */
    private CustomTextView tvTerm;

    //RadioButton
    private RadioButton rbTerms;
    //Boolean
    private boolean termsChecked = false;
    //Aplicación
    private CinexoCorpActivity cinexoCorpActivity;
    //RecyclerView
    private RecyclerView rvSummary, rvCoupons;
    //OBTENER CARRITO DEL INTENT ANTERIOR
    private Compra mSell = null;
    //Tarifas Elegidas
    private ArrayList<SeleccionTarifa> tarifasElegidas = new ArrayList<>();
    //Butacas Elegidas
    private ArrayList<Butaca> butacasSeleccionadas = new ArrayList<>();
    //Combos Seleccionados;
    private ArrayList<SeleccionCombo> seleccionCombos = new ArrayList<>();

    /**
     * Replaced by the Compra's list in onCreate.
     */
    private ArrayList<TipoButaca> tiposButacas = new ArrayList<>();


    // Swipe Layout when Internet not Connection
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Set to true by refreshCupones when a pull-to-refresh starts a sync.
     */
    private boolean mIsRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the toolbar and findViews look up their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_detail);

        // The application object is cast so goToPay can record the ecommerce transaction on it.
        cinexoCorpActivity = (CinexoCorpActivity) getApplication();

        // If the intent carries no extras, getExtras() is null, the call throws and the exception
        // is logged. That case or a missing COMPRA entry leaves mSell null, and the summary block
        // below is then skipped.
        try {
            mSell = (Compra) getIntent().getExtras().getSerializable("COMPRA");
        } catch (Exception e) {
            Log.d("===========>", e.getMessage());
        }
        // Kept as a field so anonymous listeners and the adapters can use the activity as their
        // context.
        mContext = this;

        //Toolbar and Title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        // paintBackArrow calls getSupportActionBar again, so it only runs when an action bar
        // exists.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            // The title goes into the custom toolbar TextView, not the action bar's own title.
            tvToolbarTitle.setText(getString(R.string.buy_detail));
            paintBackArrow();
        }

        // Enlazar todas las vistas.
        findViews();


        // findViews has already run, so tvTotal, tvTotalButton and rvSummary exist when this block
        // uses them.
        if (mSell != null) {
            tarifasElegidas = mSell.getTarifasElegidas();
            butacasSeleccionadas = mSell.getButacasSeleccionadas();
            seleccionCombos = mSell.getSeleccionCombos();
            tiposButacas = mSell.getTiposButacas();

            // The ticket total and the candy total are added, e.g. 300.0 + 85.5 = 385.5, and
            // MathTools.format2f formats the sum for both labels.
            double total = mSell.getTotal() + mSell.getTotalCandy();
            tvTotal.setText("$" + MathTools.format2f(total));
            tvTotalButton.setText("$" + MathTools.format2f(total));

            // Rows are appended in this order, so ticket rows come before candy rows.
            // initRecyclerView runs last so the adapter is built over the filled list.
            convertTicketToSummary();
            convertPromoTicketToSummary();
            convertCandyToSummary();
            initRecyclerView();

        }

        // Pull-to-refresh stays disabled here and is only enabled by setupRefreshLayout after a
        // coupon tap finds no connection.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(Constants.DISTANCE_TO_TRIGGER_SYNC);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(false);


        Gson gson = new Gson();

        // An empty stored string means no complex is chosen, and the else branch then sends the
        // user to ComplejosActivity instead.
        String jsonComplejos = ApplicationData.getComplejoActual(getApplicationContext());

        if (!jsonComplejos.isEmpty()) {
            mComplejo = gson.fromJson(jsonComplejos, Complejo.class);

            // Each keystroke clears the error that completeProcess set on the field, so a stale
            // message disappears as soon as the user edits.
            etEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tiEmail.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            etConfirmEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tiConfirmEmail.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Both fields are prefilled with the registration email, so a registered user passes
            // the match check in completeProcess without typing.
            String usuario = ApplicationData.getRegistrationEmail(getApplicationContext());

            if (!usuario.isEmpty()) {
                etEmail.setText(usuario);
                etConfirmEmail.setText(usuario);
            }

            rbTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A plain RadioButton cannot be unchecked by tapping it, so the flag is
                    // flipped and applied here to let a second tap clear it. completeProcess reads
                    // rbTerms.isChecked(), not this flag.
                    termsChecked = !termsChecked;
                    rbTerms.setChecked(termsChecked);
                }
            });

            btAddCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves every checked coupon from the coupon list into the summary list.
                    addCoupon();
                }
            });

            rlAddCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user who must log in first is sent to LoginActivity. The bundle uses the
                    // same keys goToPay builds, so any key change must be made in both places.
                    if (Utils.shouldLogIn(getApplicationContext())) {
                        String message = mContext.getResources().getString(R.string.msg_loggin_cupones);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        //Logged out
                        Intent intent = new Intent(BuyDetailActivity.this, LoginActivity.class);

                        Bundle b = new Bundle();
                        b.putSerializable("COMPRA", mSell);
                        b.putInt("cant_entradas", mSell.cantidadTotalEntradas());
                        b.putString("cant_entradas_array", mSell.getArrayCantidadTarifas());
                        b.putString("tarifas", mSell.getArrayTarifas());
                        b.putString("butacas_elegidas", mSell.getArrayButacas());
                        b.putString("total_monto_entradas", String.valueOf(mSell.getTotal()));
                        b.putString("id_funcion", String.valueOf(mSell.getCodigoFuncion()));
                        b.putString("email_comprador", mSell.getEmail());
                        b.putString("titulo_pagar", mSell.getTituloPelicula());
                        b.putString("fecha_pagar", mSell.getFechaHora());
                        b.putInt("cod_pelicula", mSell.getCodigoPelicula());
                        b.putString("complejo_id", String.valueOf(mSell.getIdComplejo()));
                        b.putString("array_combos_id", mSell.getArrayCombos());
                        b.putString("array_combos_cantidades", mSell.getArrayCantidadCombos());
                        b.putString("array_combos_preferencias", mSell.getJsonArrayPreferenciasCombos());
                        b.putString("total_candy", String.valueOf(mSell.getTotalCandy()));

                        // This marker extra tells the login screen which screen sent the user.
                        intent.putExtra("CUPONES_BUY_DETAIL", "BUY_DETAIL_ACTIVITY");
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        // Online, the sync starts and the spinner shows until onResponseCupones
                        // turns it off.
                        if (InternetUtils.connected(mContext)) {
                            syncCupones();
                            mSwipeRefreshLayout.setRefreshing(true);
                        } else {
                            // Offline, pull-to-refresh is enabled so the user can retry with a
                            // pull instead of tapping again.
                            Snackbar.make(rlParent, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
                            setupRefreshLayout();
                        }
                    }
                }
            });

            btBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeProcess();
                }
            });

            tvTerm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertTermAndCondition();
                }
            });
        } else {
            // Both flags start the complex chooser as the root of a new task, so this checkout
            // cannot be reached again with the back button.
            Intent gotoComplejo = new Intent(getApplicationContext(), ComplejosActivity.class);
            gotoComplejo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(gotoComplejo);
        }

    }


    /**
     * Called by the coupon sync. The spinner is stopped first on every outcome. Because &&
     * short-circuits, data is only read when success is true.
     */
    @Override
    public void onResponseCupones(boolean success, CuponesResponse data) {
        mSwipeRefreshLayout.setRefreshing(false);
        // A failed call, a null list and an empty list all end in the "no coupons" state.
        if (success && data.getCupones() != null) {
            couponList = data.getCupones();
            if (!couponList.isEmpty()) {
                showCupones(true);
                initRecyclerViewCoupons();
            } else {
                showCupones(false);
            }
        } else {
            showCupones(false);
        }
    }

    /**
     * showCupones(true) leaves rlAddCoupon alone because initRecyclerViewCoupons hides it.
     * showCupones(false) hides it too, so the user cannot request coupons again from that row.
     */
    private void showCupones(boolean showAll) {
        if (showAll) {
            rvCoupons.setVisibility(View.VISIBLE);
            tvNoHayCupones.setVisibility(View.GONE);
        } else {
            rlAddCoupon.setVisibility(View.GONE);
            rvCoupons.setVisibility(View.GONE);
            tvNoHayCupones.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each offline tap sets a new listener, which replaces the previous one, so only one refresh
     * handler is ever active.
     */
    private void setupRefreshLayout() {
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCupones();
            }
        });
    }

    /**
     * No sync callback will arrive when offline, so the spinner the pull started is stopped here
     * directly.
     */
    private void refreshCupones() {
        if (InternetUtils.connected(this)) {
            mIsRefresh = true;
            syncCupones();
        } else {
            Snackbar.make(rlParent, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The request uses the stored registration email and the complex's getIdUltracine. Passing
     * this activity as the ISyncCupones makes the result arrive in onResponseCupones.
     */
    private void syncCupones() {
        SyncUtils su = new SyncUtils(this);
        if (mComplejo != null) {
            su.getCupones(ApplicationData.getRegistrationEmail(mContext), mComplejo.getIdUltracine(), this);
        }
    }

    /**
     * Rates with a quantity of 0 are skipped. Each remaining row carries its own amount, price
     * times quantity.
     */
    private void convertTicketToSummary() {
        if (tarifasElegidas != null && !tarifasElegidas.isEmpty()) {
            for (SeleccionTarifa seleccionTarifa : tarifasElegidas) {
                // For example, a rate priced 150.0 with quantity 3 gives a row amount of 450.0. A
                // null or empty rate list adds nothing.
                if (seleccionTarifa.getCantidad() != 0) {
                    summaryItems.add(
                            new SummaryItem(
                                    seleccionTarifa.getTarifa().getId(),
                                    TYPE_TICKET,
                                    seleccionTarifa.getTarifa().getDescripcion(),
                                    seleccionTarifa.getTarifa().getSerie(),
                                    seleccionTarifa.getCantidad(),
                                    seleccionTarifa.getTarifa().getPrecio() * seleccionTarifa.getCantidad()));
                }
            }
        }
    }


    private void convertPromoTicketToSummary() {
    }


    /**
     * Builds candy rows the same way as ticket rows, with the combo name as the title and the
     * combo description as the second text. A combo with quantity 0 is skipped.
     */
    private void convertCandyToSummary() {
        if (seleccionCombos != null && !seleccionCombos.isEmpty()) {
            for (SeleccionCombo seleccionCombo : seleccionCombos) {
                if (seleccionCombo.getCantidad() != 0) {
                    // The combo price is a String and is parsed here, e.g. "85.5" × 2 gives 171.0.
                    // A non-numeric price throws NumberFormatException out of onCreate.
                    summaryItems.add(
                            new SummaryItem(
                                    seleccionCombo.getCombo().getId(),
                                    TYPE_CANDY,
                                    seleccionCombo.getCombo().getNombre(),
                                    seleccionCombo.getCombo().getDescripcion(),
                                    seleccionCombo.getCantidad(),
                                    Double.parseDouble(seleccionCombo.getCombo().getPrecio()) * seleccionCombo.getCantidad()));
                }
            }
        }
    }


    private void showCouponDialog() {
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.dialog_add_coupon);

        TextView tvOk = myDialog.findViewById(R.id.tvOk);
        final CustomTextInputLayout tiInput1 = myDialog.findViewById(R.id.tiInput1);
        final CustomTextInputLayout tiInput2 = myDialog.findViewById(R.id.tiInput2);
        final CustomEditText etInput1 = myDialog.findViewById(R.id.etInput1);
        final CustomEditText etInput2 = myDialog.findViewById(R.id.etInput2);

        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();


        etInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tiInput1.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tiInput2.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value1 = etInput1.getText().toString().trim();
                String value2 = etInput2.getText().toString().trim();

                if (!Utils.isEmailValid(value1)) {
                    tiInput1.setError(getResources().getString(R.string.msg_email_invalido));
                }

                if (!Utils.isEmailValid(value2)) {
                    tiInput2.setError(getResources().getString(R.string.msg_email_invalido));
                }

                if (!value1.equals(value2)) {
                    tiInput2.setError(getResources().getString(R.string.msg_emails_no_coiciden));
                }

                if (tiInput1.getError() == null && tiInput2.getError() == null) {
                    myDialog.dismiss();
                }
            }
        });

    }

    private void setHarcodedList() {

        summaryItems.add(new SummaryItem(1, TYPE_TICKET, "Entradas", "Algo", 2, 150));
        summaryItems.add(new SummaryItem(1, TYPE_PROMO_TICKET, "Promociones", "Algo", 2, 150));
        summaryItems.add(new SummaryItem(1, TYPE_CANDY, "Producto Candy", "Algo", 2, 150));
        summaryItems.add(new SummaryItem(1, TYPE_COUPON, "Cupón", "Algo", 2, 150));

        initRecyclerView();
    }

    private void setCouponHarcodedList() {

        couponList.add(new Cupon(true));
        couponList.add(new Cupon(false));
        couponList.add(new Cupon(true));
        couponList.add(new Cupon(true));
        couponList.add(new Cupon(false));
        couponList.add(new Cupon(false));

        initRecyclerViewCoupons();
    }

    /**
     * Must run before anything that touches these fields. onCreate calls it right after the
     * toolbar setup.
     */
    private void findViews() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_cupones);
        rlParent = findViewById(R.id.rlParent);
        rvSummary = findViewById(R.id.rvSummary);
        rvCoupons = findViewById(R.id.rvCoupons);
        etEmail = findViewById(R.id.etEmail);
        etConfirmEmail = findViewById(R.id.etConfirmEmail);
        tiEmail = findViewById(R.id.tiEmail);
        tiConfirmEmail = findViewById(R.id.tiConfirmEmail);
        rbTerms = findViewById(R.id.rbTerms);
        btBuy = findViewById(R.id.btBuy);
        rlAddCoupon = findViewById(R.id.rlAddCoupon);
        btAddCoupon = findViewById(R.id.btAddCoupon);
        tvTotal = findViewById(R.id.tv_total);
        tvTotalButton = findViewById(R.id.tv_total_button);
        tvTerm = findViewById(R.id.tv_terms);
        tvNoHayCupones = findViewById(R.id.tv_no_hay_cupones);
    }

    /**
     * Builds a new adapter over the shared summaryItems list on every call. It also attaches a
     * helper that allows swipes to the left only (drag directions 0), and each swipe is reported
     * to onSwiped.
     */
    private void initRecyclerView() {
        rvSummary.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rvSummary.setLayoutManager(mLayoutManager);
        mAdapter = new SummaryAdapter(summaryItems, mContext, this);
        rvSummary.setItemAnimator(new DefaultItemAnimator());
        rvSummary.setAdapter(mAdapter);

        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(rvSummary);
    }


    /**
     * The horizontal coupon list takes the place of the add-coupon row, which is hidden here. The
     * adapter is built over the current couponList and reports checks to onTouchCouponRequest.
     */
    private void initRecyclerViewCoupons() {
        rlAddCoupon.setVisibility(View.GONE);
        rvCoupons.setHasFixedSize(true);
        mCouponLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        rvCoupons.setLayoutManager(mCouponLayoutManager);
        mCouponAdapter = new CouponsAdapter(couponList, mContext, this);
        rvCoupons.setItemAnimator(new DefaultItemAnimator());
        rvCoupons.setAdapter(mCouponAdapter);
    }

    /**
     * Each checked coupon adds one coupon row to the summary and is removed through the iterator,
     * which avoids a ConcurrentModificationException. For example, with 3 coupons and 2 checked, 2
     * rows are added, 1 coupon remains and the button stays visible.
     */
    private void addCoupon() {
        Iterator<Cupon> iterCoupon = couponList.iterator();

        while (iterCoupon.hasNext()) {
            Cupon cupon = iterCoupon.next();
            if (cupon.isChecked()) {
                createItemSummary();
                iterCoupon.remove();
                initRecyclerViewCoupons();
            }
        }

        // Both adapters are notified because items moved between the two lists. The button is
        // hidden once no coupons are left.
        mCouponAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        if (couponList.isEmpty()) {
            btAddCoupon.setVisibility(View.GONE);
        } else {
            btAddCoupon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reverses addCoupon: each checked summary row is removed and a new Cupon is appended to
     * couponList. Any checked row is moved, not only coupon rows. It is called from the close menu
     * item and from onSwiped.
     */
    private void goBackCoupon() {

        Iterator<SummaryItem> iterSummary = summaryItems.iterator();

        while (iterSummary.hasNext()) {
            SummaryItem summaryItem = iterSummary.next();
            if (summaryItem.isChecked()) {
                createCoupon();
                iterSummary.remove();
                initRecyclerView();
            }
        }
        mAdapter.notifyDataSetChanged();
        mCouponAdapter.notifyDataSetChanged();
    }

    /**
     * Every coupon row is built with fixed values: id 1, quantity 1 and amount 250.
     */
    private void createItemSummary() {

        summaryItems.add(new SummaryItem(1, TYPE_COUPON, "Cupón", "Nuevo cupón", 1, 250));
    }

    private void createCoupon() {

        couponList.add(new Cupon(true));
    }


    /**
     * Counts the checked summary rows and shows the close menu item only while there is at least
     * one. mMenu is the menu stored by onCreateOptionsMenu, so that must have run before a row is
     * touched.
     */
    @Override
    public void onTouchSummaryItemRequest(List<SummaryItem> summaryItems) {
        int c = 0;
        for (SummaryItem si : summaryItems) {
            if (si.isChecked()) {
                c++;
            }
        }

        MenuItem item = mMenu.findItem(R.id.menu_close);
        if (c > 0) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Uses the same counting rule for coupons. btAddCoupon is visible only while at least one
     * coupon is checked.
     */
    @Override
    public void onTouchCouponRequest(List<Cupon> cupones) {
        int c = 0;
        for (Cupon cupon : cupones) {
            if (cupon.isChecked()) {
                c++;
            }
        }

        if (c > 0) {
            btAddCoupon.setVisibility(View.VISIBLE);
        } else {
            btAddCoupon.setVisibility(View.GONE);
        }
    }


    private void disableActions() {
        btBuy.setClickable(false);
        etEmail.setEnabled(false);
        etConfirmEmail.setEnabled(false);
    }

    @Override
    public Funcion findFuncion(int id) {
        return null;
    }

    @Override
    public Pelicula findPelicula(int id) {
        return null;
    }

    /**
     * Checks run in order and the method returns at the first failure, so only one error is shown
     * at a time. For example, a valid email with a different confirmation puts the mismatch error
     * on the confirmation field.
     */
    public void completeProcess() {
        String email = etEmail.getText().toString().trim();
        String confirmEmail = etConfirmEmail.getText().toString().trim();

        if (!Utils.isEmailValid(email)) {
            tiEmail.setError(getResources().getString(R.string.msg_email_invalido));
            return;
        }
        if (!Utils.isEmailValid(confirmEmail)) {
            tiConfirmEmail.setError(getResources().getString(R.string.msg_email_invalido));
            return;
        }

        if (!email.equals(confirmEmail)) {
            tiConfirmEmail.setError(getResources().getString(R.string.msg_emails_no_coiciden));
            return;
        }

        if (!rbTerms.isChecked()) {
            Toast.makeText(getApplicationContext(), "Debe aceptar los Terminos y Condiciones para continuar", Toast.LENGTH_SHORT).show();
            return;
        }

        // The email is stored on the Compra before goToPay, so both the serialized Compra and the
        // email_comprador entry carry it.
        mSell.setEmail(email);

        goToPay();
    }

    /**
     * Sends the whole Compra as a Serializable together with flat copies of its fields under the
     * keys that the login redirect also uses. This activity is not finished, so the back button
     * returns here from payment.
     */
    private void goToPay() {
        Intent intent = new Intent(BuyDetailActivity.this, ViewPagarActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("COMPRA", mSell);
        b.putInt("cant_entradas", mSell.cantidadTotalEntradas());
        b.putString("cant_entradas_array", mSell.getArrayCantidadTarifas());
        b.putString("tarifas", mSell.getArrayTarifas());
        b.putString("butacas_elegidas", mSell.getArrayButacas());
        b.putString("total_monto_entradas", String.valueOf(mSell.getTotal()));
        b.putString("id_funcion", String.valueOf(mSell.getCodigoFuncion()));
        b.putString("email_comprador", mSell.getEmail());
        b.putString("titulo_pagar", mSell.getTituloPelicula());
        b.putString("fecha_pagar", mSell.getFechaHora());
        b.putInt("cod_pelicula", mSell.getCodigoPelicula());
        b.putString("complejo_id", String.valueOf(mSell.getIdComplejo()));
        b.putString("array_combos_id", mSell.getArrayCombos());
        b.putString("array_combos_cantidades", mSell.getArrayCantidadCombos());
        b.putString("array_combos_preferencias", mSell.getJsonArrayPreferenciasCombos());
        b.putString("total_candy", String.valueOf(mSell.getTotalCandy()));

        Log.e("//////////Compra", b.toString());
        intent.putExtras(b);

        // The transaction is recorded on the application object before the payment screen starts.
        cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_go_terms), getClass().getSimpleName());

        startActivity(intent);
    }

    /**
     * Tints the back-arrow drawable white and sets it as the up indicator. Any failure is printed
     * and the default arrow stays.
     */
    protected void paintBackArrow() {

        try {

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);


        } catch (Throwable e) {
            System.err.println(e);
        }
    }

    /**
     * The menu is kept so onTouchSummaryItemRequest can show or hide the close item later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.summary_menu, menu);
        mMenu = menu;
        return true;
    }

    /**
     * Home closes the screen, and the close item sends checked rows back to the coupon list. The
     * method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_close:
                goBackCoupon();
                break;
        }
        return true;
    }


    /**
     * Only summary rows are handled. A swiped coupon row is marked checked and goBackCoupon
     * returns it to the coupon list, along with any other checked rows.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Es el que  tenemos en el activity, si estoy deslizando y es ese el que sirve.
        if (viewHolder instanceof SummaryAdapter.ViewHolder) {

            int viewHolderPosition = viewHolder.getAdapterPosition();
            // Obtener el item deslizado
            SummaryItem deletedItem = summaryItems.get(viewHolderPosition);

            if (deletedItem.getType() == SummaryItem.EnumItemTypes.Coupon.getValue()) {
                summaryItems.get(position).setChecked(true);
                goBackCoupon();

            } else {
                // Other row types cannot be removed. Removing and restoring the row at the same
                // position makes the adapter redraw it in place instead of leaving it swiped away.
                Snackbar.make(rlParent, "No se puede eliminar este item.", Snackbar.LENGTH_LONG).show();
                mAdapter.removeItem(viewHolderPosition);
                mAdapter.restoreItem(deletedItem, viewHolderPosition);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Shows the terms page in a dialog that cannot be cancelled, so only OK or Cancel closes it.
     */
    private void showAlertTermAndCondition() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        TextView title = new TextView(this);
        title.setText("TÉRMINOS Y CONDICIONES");
        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(22);

        builder.setCustomTitle(title);


        builder.setCancelable(false);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialog_term_condition, null));

        AlertDialog d = builder.show();

        // The views are looked up only after builder.show(), because the dialog's content view
        // exists only once the dialog is created.
        CustomTextViewBold titleC = d.findViewById(R.id.tvTitle);
        WebView mWebView = d.findViewById(R.id.webview_terms);
        NestedScrollView mScroll = d.findViewById(R.id.scroll_webView);
        ProgressBar mProgress = d.findViewById(R.id.progress_webView);
        CustomButton btOk = d.findViewById(R.id.btOk);
        CustomButton btCancel = d.findViewById(R.id.btCancel);
        // The page path is appended to the domain stored in ApplicationData.
        mWebView.loadUrl(ApplicationData.getDominio(mContext) + "/Terminos.php");
        // The progress bar shows while a page loads, and the scroll view replaces it when loading
        // finishes or fails.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgress.setVisibility(View.VISIBLE);
                mScroll.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
                mScroll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mProgress.setVisibility(View.GONE);
                mScroll.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside the WebView instead of leaving the app.
                view.loadUrl(url);
                return true;
            }
        });
        d.show();

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK checks the terms button for the user. Cancel only closes the dialog and
                // leaves rbTerms unchanged.
                if (!rbTerms.isChecked()) {
                    rbTerms.setChecked(true);
                }
                d.dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }
}
