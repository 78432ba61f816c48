/*
 * Lets the user set up one candy combo from a purchase: choose how many combos to buy and a
 * preference for each product inside it, then return to the candy sale screen. setData must run
 * before the view is built, because the first load reads mCompra and mSeleccionCombo. When the
 * view is created, a posted refresh calls syncPreferencias. SyncUtils then reports back through
 * onResponsePreferencias. On success the fragment builds mProductos and setupUI draws the combo,
 * the quantity controls and one row of preference buttons per product unit. Accept checks every
 * product and passes mSeleccionCombo to VentaActivity.volverVentaCandy; cancel and back clear it
 * first and make the same call.
 */
package com.lanmerix.cine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.interfaces.ISyncPreferencias;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PreferenciaCombo;
import com.lanmerix.cine.models.ProductoCandy;
import com.lanmerix.cine.models.SeleccionCombo;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own ISyncPreferencias callback for the preference request, and as the back-press
 * handler that routes to the cancel path.
 */
public class VentaPrefComboFragment extends Fragment implements ISyncPreferencias, OnBackPressedListener{

    /**
     * Created in onActivityCreated with pattern "#0.00", so prices always show two decimals: 5
     * becomes "5.00" and 0.5 becomes "0.50".
     */
    private NumberFormat formatDouble = null;
    private AQuery mAq = null;

    /**
     * mCompra and mSeleccionCombo are set only through setData. mSeleccionCombo is changed in
     * place (quantity, products) and then handed back to VentaActivity.
     */
    private Compra mCompra;
    private SeleccionCombo mSeleccionCombo;
    /**
     * Last successful response. setProductos, prefereniasProducto and onClickAceptar read the
     * preference rows from it.
     */
    private PreferenciasResponse mPreferenciasResponse;

    /**
     * Holds one entry per distinct product id, built by setProductos. The same objects collect the
     * chosen preferences and the per-combo totals.
     */
    private ArrayList<ProductoCandy> mProductos;

    private View mParentLayout;
    private View mView;
    private TextView mTvError;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View backgroundImgCombo;
    private ImageView imgCombo;
    private TextView tvNombre, tvPrecio, tvTotal;
    private CustomEditText etCantidad;
    private ImageButton btnAumentar, btnDisminuir;
    private CustomButton btnAceptar, btnCancelar;

    private FlexboxLayout layoutPreferenciasElegidas;

    /**
     * Set in onActivityCreated and used to inflate the product rows, preference buttons and
     * chosen-preference chips.
     */
    LayoutInflater inflater;

    private CinexoCorpActivity cinexoCorpActivity;

    /**
     * Must be called before the fragment's view is created. If mCompra is still null,
     * syncPreferencias shows the no-connection error instead of loading.
     */
    public void setData(Compra compra, SeleccionCombo seleccionCombo) {
        this.mCompra = compra;
        this.mSeleccionCombo = seleccionCombo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.venta_pref_combo, container, false);

        // The Application object is cast to CinexoCorpActivity. It is used only to report
        // ecomerceTransaction events.
        cinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        inflater = LayoutInflater.from(getActivity());

        mParentLayout = getView().findViewById(R.id.pref_parent_layout);
        mView = getView().findViewById(R.id.view_contenido);
        // The content stays hidden until setupUI finishes. Until then only the spinner or the
        // error text can show.
        mView.setVisibility(View.GONE);

        mTvError = getView().findViewById(R.id.tv_error_carga_datos);

        mAq = new AQuery(getActivity());

        formatDouble = new DecimalFormat("#0.00");

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_pref);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(Constants.DISTANCE_TO_TRIGGER_SYNC);
        // Pull-to-refresh starts disabled. Only the two failure paths turn it on, so the user can
        // pull to retry only after an error.
        mSwipeRefreshLayout.setEnabled(false);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncPreferencias();
            }
        });

        // Posted so it runs after the layout is attached. Setting refreshing directly in
        // onActivityCreated may not show the spinner.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                syncPreferencias();
            }
        });
    }


    private void syncPreferencias(){
        // A missing purchase is handled the same way as having no internet.
        if(mCompra != null && InternetUtils.connected(getActivity())){
            SyncUtils syncUtils = new SyncUtils(getActivity());
            // Asks for the preferences of this combo at the purchase's complex. The result comes
            // back asynchronously in onResponsePreferencias.
            syncUtils.getPreferencias(mCompra.getIdComplejo(), mSeleccionCombo.getCombo().getId(), this);
        }else {
            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_preference_without_internet), this.getClass().getSimpleName());
            mTvError.setText(getResources().getString(R.string.msg_sin_conexion));
            mView.setVisibility(View.GONE);
            mTvError.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }

    }


    @Override
    public void onResponsePreferencias(boolean exito, PreferenciasResponse preferenciasResponse) {
        // The spinner stops on both success and failure. On failure, swipe-to-refresh is
        // re-enabled so the user can retry, while the fragment is still attached.
        mSwipeRefreshLayout.setRefreshing(false);
        if(exito && preferenciasResponse != null) {
            // Every successful load resets the quantity to 1, so a retry discards any quantity
            // chosen earlier.
            mSeleccionCombo.setCantidad(1);

            mTvError.setVisibility(View.GONE);
            mPreferenciasResponse = preferenciasResponse;
            setProductos();

            setupUI();
        }else if(isAdded()) {
            mSwipeRefreshLayout.setEnabled(true);

            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_preference_failure), this.getClass().getSimpleName());
            mTvError.setText(getResources().getString(R.string.msg_error_venta_tarifas));
            mView.setVisibility(View.GONE);
            mTvError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates one ProductoCandy per preference row, then keeps only the first object for each
     * product id. Example: rows (id 7 Soda qty 2 "Cola") and (id 7 Soda qty 2 "Diet") give one
     * Soda with quantity 2. Both preferences are found again later through prefereniasProducto.
     */
    private void setProductos(){
        mProductos = new ArrayList<>();
        ArrayList<ProductoCandy> candies = new ArrayList<>();

        if(mPreferenciasResponse != null && mPreferenciasResponse.getPreferenciasCombo() != null) {

            for (PreferenciaCombo pref : mPreferenciasResponse.getPreferenciasCombo()) {
                ProductoCandy p = new ProductoCandy();
                p.setId(pref.getProductoId());
                p.setNombre(pref.getProductoNombre());
                p.setCantidad(pref.getCantidad());

                candies.add(p);
            }

            for (ProductoCandy p1 : candies) {
                boolean repetido = false;
                for (ProductoCandy p2 : mProductos) {
                    if (p1.getId() == p2.getId()) {
                        repetido = true;
                        break;
                    }
                }

                if(!repetido) mProductos.add(p1);
            }

        }
    }

    private void setupUI(){
        // The response may arrive after the view is destroyed. Without this guard, the
        // findViewById calls below would fail on a null view.
        if (getView() == null || getActivity() == null || !isAdded()) {
            return;
        }

        backgroundImgCombo = getView().findViewById(R.id.layout_color);
        imgCombo = getView().findViewById(R.id.img_combo);
        tvNombre = getView().findViewById(R.id.tv_nombre);
        tvPrecio = getView().findViewById(R.id.tv_precio);
        etCantidad = getView().findViewById(R.id.et_cantidad);
        tvTotal = getView().findViewById(R.id.tv_total);
        btnAumentar = getView().findViewById(R.id.fabAdd);
        btnDisminuir = getView().findViewById(R.id.fabRemove);
        btnAceptar = getView().findViewById(R.id.btn_aceptar);
        btnCancelar = getView().findViewById(R.id.btn_cancelar);


        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAceptar();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancelar();
            }
        });

        if(mSeleccionCombo.getCombo().getNombre() != null && !mSeleccionCombo.getCombo().getNombre().isEmpty()) {
            tvNombre.setText(mSeleccionCombo.getCombo().getNombre());
        }else {
            tvNombre.setVisibility(View.GONE);
        }

        // A price that is present but cannot be parsed prints the stack trace and shows as
        // "$0.00".
        if(mSeleccionCombo.getCombo().getPrecio() != null && !mSeleccionCombo.getCombo().getPrecio().isEmpty()){
            double precio = 0;
            try {
                precio = Double.parseDouble(mSeleccionCombo.getCombo().getPrecio());
            }catch (Exception e){
                e.printStackTrace();
            }

            String precioString = formatDouble.format(precio);

            tvPrecio.setText("$"+precioString);
        }else {
            tvPrecio.setVisibility(View.GONE);
        }


        // getColorInt supplies a color resource id. The resolved color tints the image placeholder
        // and the background behind it.
        int color = ContextCompat.getColor(getActivity(), mSeleccionCombo.getCombo().getColorInt());

        String url = mSeleccionCombo.getCombo().getImagen();
        if(url != null && !url.isEmpty()){
            imgCombo.setScaleType(ImageView.ScaleType.FIT_CENTER);

            try {
                // AQuery loads the image with memory and file caching and a target width of 200,
                // showing the progress drawable meanwhile. Exceptions are printed, and the image
                // is left as it was.
                mAq.id(imgCombo).progress(R.drawable.progress_drawable).image(url, true, true, 200, color);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        backgroundImgCombo.setBackgroundColor(color);

        // Called once before the buttons are wired, so the total and quantity fields and each
        // product's cantidadTotal start with quantity 1.
        onCantidadChange();

        btnAumentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAumentarClick();
            }
        });

        btnDisminuir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDisminuirClick();
            }
        });

        setVistaPreferencias();

        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Draws one row for each unit of each product, so a product with quantity 2 gets two rows.
     * Both rows share the same ProductoCandy, so choices from either row are stored together.
     * indiceColores goes up once per unit. When a unit has both stock and non-stock preferences,
     * it also goes up before each non-stock one. Example with quantity 2 and preferences A(1),
     * B(0), C(0): unit one gives A green, B yellow, C purple; unit two gives A blue, B red, C
     * black.
     */
    private void setVistaPreferencias(){
        // Returning here also leaves layoutPreferenciasElegidas unset. Preference buttons are
        // created only when products exist, though, so nothing tries to use it.
        if(mProductos == null) return;

        LinearLayout productosLayout = getView().findViewById(R.id.layout_productos);
        int indiceColores = -1;
        int[] fondos = new int[]{R.drawable.background_candy_green, R.drawable.background_candy_yellow,
                R.drawable.background_candy_purple, R.drawable.background_candy_blue,
                R.drawable.background_candy_red, R.drawable.background_candy_black};

        for(final ProductoCandy producto : mProductos){
            for(int i=0;i<producto.getCantidad();i++){
                indiceColores++;

                LinearLayout productoLayout = (LinearLayout) inflater.inflate(R.layout.item_producto, null, false);
                TextView tvNombreProducto = productoLayout.findViewById(R.id.tv_nombre_producto);

                tvNombreProducto.setText(producto.getNombre());

                final FlexboxLayout flexboxLayout = productoLayout.findViewById(R.id.layout_preferencias);

                productosLayout.addView(productoLayout);

                // Searches the whole response again for each unit, keeping the response order
                // before the stock split below.
                ArrayList<PreferenciaCombo> preferenciaCombos = prefereniasProducto(producto.getId());
                ArrayList<PreferenciaCombo> preferenciaCombosOrdered = new ArrayList<>();

                // Preferences that discount stock go first, then the rest
                boolean hayDescuenta = false;
                for(PreferenciaCombo p1 : preferenciaCombos){
                    if(p1.getDescuentaStock() == 1) {
                        preferenciaCombosOrdered.add(p1);
                        hayDescuenta = true;
                    }
                }

                boolean hayNoDescuenta = false;
                for(PreferenciaCombo p2 : preferenciaCombos){
                    if(p2.getDescuentaStock() == 0) {
                        preferenciaCombosOrdered.add(p2);
                        hayNoDescuenta = true;
                    }
                }

                // If all preferences are of one kind, the index does not move inside the unit, so
                // every button in that unit shares one color.
                boolean hayAmbos = hayDescuenta && hayNoDescuenta;



                for(final PreferenciaCombo pref : preferenciaCombosOrdered){
                    if(hayAmbos && pref.getDescuentaStock() == 0){
                        indiceColores++;
                    }

                    LinearLayout preferenciaLayout = (LinearLayout) inflater.inflate(R.layout.item_preferencia, null, false);
                    final CustomButton btnPref = preferenciaLayout.findViewById(R.id.btn_pref);
                    btnPref.setText(pref.getNombre());

                    // Saved in a final variable so the chip added on click uses the same
                    // background as the button that was tapped.
                    final int drawable = drawableAMostrar(fondos, indiceColores);

                    btnPref.setBackgroundResource(drawable);

                    flexboxLayout.addView(preferenciaLayout);

                    btnPref.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addPreferenciaSeleccionada(producto, pref, drawable);
                        }
                    });
                }
            }
        }

        // addPreferenciaSeleccionada needs this container. It is looked up once, after all rows
        // are built.
        layoutPreferenciasElegidas = getView().findViewById(R.id.layout_pref_seleciconadas);

    }

    /**
     * Adds a chip only when producto.addPreferencia returns true, otherwise the tap does nothing
     * visible. Tapping a chip removes the preference from the product and the chip from the
     * container. The container is hidden again once it has no chips left.
     */
    private void addPreferenciaSeleccionada(final ProductoCandy producto, final PreferenciaCombo preferenciaCombo, final int drawable){
        if(producto.addPreferencia(preferenciaCombo)){
            final LinearLayout itemPref = (LinearLayout) inflater.inflate(R.layout.item_preferencia, null, false);
            final CustomButton btnPref = itemPref.findViewById(R.id.btn_pref);
            btnPref.setText(preferenciaCombo.getNombre());
            btnPref.setBackgroundResource(drawable);

            layoutPreferenciasElegidas.addView(itemPref);
            layoutPreferenciasElegidas.setVisibility(View.VISIBLE);

            btnPref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    producto.removePreferencia(preferenciaCombo);
                    layoutPreferenciasElegidas.removeView(itemPref);
                    if(layoutPreferenciasElegidas.getChildCount() < 1){
                        layoutPreferenciasElegidas.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Picks a background for a color index. An index inside the array is used as is; a larger one
     * wraps around, so 7 % 6 = 1 gives the yellow background. The catch handles only a negative
     * index, which falls back to the first entry. The indices passed here start at 0, so that case
     * does not come up. An empty array returns a color resource id instead.
     */
    private int drawableAMostrar(int[] drawables, int indiceColores){
        int size = drawables.length;
        if(size > 0){
            if (indiceColores < size) {
                try {
                    return drawables[indiceColores];
                }catch (Exception e){
                    e.printStackTrace();
                    return drawables[0];
                }
            }
            int resto = indiceColores % size;
            return drawables[resto];
        }

        return R.color.colorPrimary;
    }

    /**
     * Returns every preference row whose product id matches, in response order. Returns an empty
     * list when there is no response.
     */
    private ArrayList<PreferenciaCombo> prefereniasProducto(long productoId){
        ArrayList<PreferenciaCombo> preferenciaCombos = new ArrayList<>();
        if(mPreferenciasResponse != null && mPreferenciasResponse.getPreferenciasCombo() != null){
            for(PreferenciaCombo preferenciaCombo : mPreferenciasResponse.getPreferenciasCombo()){
                if(preferenciaCombo.getProductoId() == productoId){
                    preferenciaCombos.add(preferenciaCombo);
                }
            }
        }
        return preferenciaCombos;
    }


    /**
     * There is no upper limit here; each tap adds one combo and updates the total.
     */
    private void onAumentarClick(){
        mSeleccionCombo.setCantidad(mSeleccionCombo.getCantidad() + 1);
        onCantidadChange();
    }

    private void onDisminuirClick(){
        // The quantity cannot go below 1 through this button. Only cancel sets it to 0.
        if(mSeleccionCombo.getCantidad() > 1){
            mSeleccionCombo.setCantidad(mSeleccionCombo.getCantidad() - 1);
            onCantidadChange();
        }
    }

    /**
     * Each product must pass preferenciasOk against the full list of preference rows. Without a
     * response, every product fails. When any product fails, the snackbar lists their names, for
     * example the error text followed by " Soda, Popcorn". With no products at all, the check
     * passes at once.
     */
    private void onClickAceptar(){
        boolean allOk = true;

        ArrayList<ProductoCandy> productoMalConfigurados = new ArrayList<>();

        for(ProductoCandy producto : mProductos) {
            if (mPreferenciasResponse != null && mPreferenciasResponse.getPreferenciasCombo() != null
                    && producto.preferenciasOk(mPreferenciasResponse.getPreferenciasCombo())) {
                continue;
            }
            productoMalConfigurados.add(producto);
            allOk = false;
        }



        if(allOk) {
            // Passes the same objects, with their chosen preferences and cantidadTotal, back into
            // the selection.
            mSeleccionCombo.setProductos(mProductos);

            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_preference_go_candy), this.getClass().getSimpleName());

            ((VentaActivity) getActivity()).volverVentaCandy(mCompra, mSeleccionCombo);
        }else {
            String msgError = getResources().getString(R.string.text_error_preferencias_incompleto);

            if(!productoMalConfigurados.isEmpty()){
                msgError = getResources().getString(R.string.text_error_preferencias_completo);

                Iterator<ProductoCandy> iterator = productoMalConfigurados.iterator();
                while(iterator.hasNext()){
                    msgError += (" "+iterator.next().getNombre());

                    if(iterator.hasNext()){
                        msgError += ",";
                    }
                }
            }

            Snackbar.make(mParentLayout, msgError, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the quantity to 0 and the products to null, then returns through the same path as
     * accept. The caller gets the same purchase and selection objects.
     */
    private void onClickCancelar(){
        if(getActivity() != null) {
            mSeleccionCombo.setCantidad(0);
            mSeleccionCombo.setProductos(null);

            cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_preference_go_candy), this.getClass().getSimpleName());

            ((VentaActivity) getActivity()).volverVentaCandy(mCompra, mSeleccionCombo);
        }
    }


    /**
     * Total = quantity × parsed price. Example: price "45.5" with 3 combos gives 136.5, shown as
     * "<label> $136.50". Each product's cantidadTotal becomes its quantity per combo times the
     * number of combos, so 2 per combo with 3 combos gives 6.
     */
    private void onCantidadChange(){
        String totalString = getResources().getString(R.string.text_combo_total);

        // A price that cannot be parsed counts as 0, as in setupUI.
        double precio = 0;
        try {
            precio = Double.parseDouble(mSeleccionCombo.getCombo().getPrecio());
        }catch (Exception e){
            e.printStackTrace();
        }
        double total = mSeleccionCombo.getCantidad() * precio;

        String totalStringFormat = formatDouble.format(total);

        tvTotal.setText(totalString+" $"+totalStringFormat);
        etCantidad.setText(String.valueOf(mSeleccionCombo.getCantidad()));

        if(mProductos != null) {
            for (ProductoCandy producto : mProductos) {
                producto.setCantidadTotal(producto.getCantidad() * mSeleccionCombo.getCantidad());
            }
        }
    }


    /**
     * Back runs the cancel path, so the selection is cleared just as it is when the user taps
     * cancel.
     */
    @Override
    public void onBackPressed() {
        onClickCancelar();
    }
}
