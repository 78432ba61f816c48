/*
 * Shows the rates for one movie showing, lets the user pick ticket quantities under a two-minute
 * countdown, and then passes the purchase on to seat selection, candy or the purchase detail
 * screen. setData must run before onActivityCreated. onActivityCreated binds the views, starts the
 * countdown and fires the regular and promotional rate downloads together. Their callbacks share
 * mTarifasResponse and the sale flags, so whichever response arrives last decides them. Quantity
 * clicks from the adapter update mTotal. venderEntradas then validates the selection, fills
 * mCompra and picks the next step from the showing's flags.
 */
package com.lanmerix.cine.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IPromoTarifasClick;
import com.lanmerix.cine.interfaces.ISyncPromoTarifas;
import com.lanmerix.cine.interfaces.ISyncTarifas;
import com.lanmerix.cine.interfaces.ITarifasClick;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.SeleccionPromoTarifa;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.remote.pojos.TarifasResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.adapters.TarifasAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both rate downloads and for both kinds of quantity click, and handles
 * back presses itself so that the countdown is cancelled before the activity closes.
 */
public class VentaTarifasFragment extends Fragment implements ISyncTarifas,
		ISyncPromoTarifas, ITarifasClick,
		IPromoTarifasClick, OnBackPressedListener{

	/**
	 * Views looked up in onActivityCreated and setupUI; the row layouts are hidden one by one when
	 * the matching showing data is missing.
	 */
	private View 						mParentLayout, mView, mLayoutFecha,
			mLayoutTitulo, mLayoutTipo, mLayoutSala,
			mLayoutImagen, mSeparator;
	private RelativeLayout 				mRlTarifasPromocionales;

	private Pelicula 					mPelicula;
	private Funcion 					mFuncion;
	private Complejo 					mComplejo;
	private Compra 						mCompra;
	/**
	 * Short date and time of the showing, filled only as a side effect of getStringHorarioFuncion.
	 * It stays empty when the showing has no date or hour, and venderEntradas then refuses the
	 * sale.
	 */
	private String 						mFechaHoraString				= "";
	/**
	 * Set once the available tickets add up to less than one. It also keeps setupUI from starting
	 * the countdown if that check already ran.
	 */
	private boolean 					soldOut 						= false;
	private boolean 					mVendeCandy 					= false;
	/**
	 * Running sum of the regular rate prices the user has selected, reset to zero each time the
	 * regular rates arrive.
	 */
	private double 						mTotal 							= 0.0;
	/**
	 * Promotional price sum, kept apart from mTotal, so promo quantities change neither the total
	 * on screen nor the zero-total check in venderEntradas.
	 */
	private double 						mPromoTotal 					= 0.0;
	private NumberFormat				formatDouble 					= null;
	/**
	 * Taken from the first function data entry of a rate response; when true the sale continues to
	 * numbered seat selection.
	 */
	private boolean 					mVendeNumeradas 				= false;

	private RecyclerView 				mRvTarifas,mRvPromoTarifas;
	private TarifasAdapter 				mAdapter;
	private ArrayList<SeleccionTarifa> 	mSeleccionTarifas;
	private ArrayList<SeleccionPromoTarifa> 	mSeleccionPromoTarifas;

	/**
	 * Last rate response received. The regular and promotional callbacks both overwrite it, and
	 * venderEntradas reads getTiposButacas from whichever arrived last.
	 */
	private TarifasResponse 			mTarifasResponse;
	private ImageView 					mImgSoldOut;
	private TextView 					mTvTitulo, mTvTipo, mTvSala, mTvFecha,
			mTvTotal, mTvPromoTotal, mTvTimer;
	private ImageView 					mImgPoster;
	private CountDownTimer 				mTimer;
	private ProgressBar 				mProgressBar;
	private SwipeRefreshLayout 			mSwipeRefreshLayout;
	private AQuery 						mAq 							= null;
	/**
	 * Cleared when either rate download fails and set again when the countdown starts. While it is
	 * false, venderEntradas skips its checks on the total and the selection.
	 */
	private boolean 					puedeComprar 					= true;
	/**
	 * Despite its type name this holds the Application object; it is only used to report flow
	 * events through ecomerceTransaction.
	 */
	private CinexoCorpActivity cinexoCorpActivity;
	//custom dialogs
	private Dialog 						myDialog;

	/**
	 * Buy button bound in setupUI. disableActions only makes it unclickable and never hides it.
	 */
	private CustomButton btBuy;

	/**
	 * Only inflates the layout and caches the application object; all view lookups wait for
	 * onActivityCreated, once getView() can return this root.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.venta_tarifas, container, false);

		// The cast works only while the app's Application class is CinexoCorpActivity; otherwise
		// this throws before any view is shown.
		cinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();

		return rootView;
	}

	/**
	 * Seteo manual del objeto tipo función.
	 *
	 * @param pelicula
	 * @param funcion
	 */
	public void setData(Pelicula pelicula, Funcion funcion) {
		
		// These must be set before onActivityCreated: setupUI, both syncs and venderEntradas read
		// them, and mCompra exists only once this method has run.
		mPelicula = pelicula;
		mFuncion = funcion;
		mCompra = new Compra();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Binds the main views, builds the poster loader and money format, calls setupUI, and then
		// starts both rate downloads on the next UI pass.
		super.onActivityCreated(savedInstanceState);

		mParentLayout = getView().findViewById(R.id.tarifas_parent_layout);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_venta);
		mView = getView().findViewById(R.id.view_contenido);

		mAq = new AQuery(getActivity());
		formatDouble = new DecimalFormat("#0.00");
		
		setupUI();
		
		// Get current selected complejo
		Gson gson = new Gson();
		// The current complex is stored as JSON. When the stored string is empty mComplejo stays
		// null, yet both syncs and venderEntradas use its id.
		String complejoActualString = ApplicationData
				.getComplejoActual(getActivity());
		// Parsed only when non-empty, since Gson returns null for an empty string.
		if (!complejoActualString.isEmpty())
			mComplejo = gson.fromJson(complejoActualString, Complejo.class);

		// Starts disabled so the user can't trigger a second load while the first downloads are in
		// flight; each response callback changes this flag again.
		mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_tarifas);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
		mSwipeRefreshLayout.setEnabled(false);
		// A manual pull re-downloads both rate lists, so the regular selection and mTotal are
		// rebuilt from zero.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				syncTarifas();
				syncPromoTarifas();
			}
		});

		// Posted so that the refreshing spinner is set after the layout is attached; setting it
		// right away might not show it.
		mSwipeRefreshLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				mSwipeRefreshLayout.setRefreshing(true);

				syncTarifas();
				syncPromoTarifas();
			}
		});
	}

	/**
	 * Descargar tarifas desde la web.
	 */
	private void syncTarifas() {

		// Needs setData to have run and a working connection. The result comes back asynchronously
		// through onResponseTarifas, because this fragment is passed as the listener.
		if (mPelicula != null && mFuncion != null
				&& InternetUtils.connected(getActivity())) {

			SyncUtils util = new SyncUtils(getActivity());
			util.getTarifas(mComplejo.getIdUltracine(), mFuncion.getIdWeb(), this);

		} else {
			// Offline path: reports the event, stops the spinner and enables pull-to-refresh so
			// the user can retry by hand.
			cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_without_internet), getClass().getSimpleName());
			Snackbar.make(mParentLayout, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
	}

	/**
	 * Same checks and offline handling as syncTarifas, but the promotional list is delivered to
	 * onResponsePromoTarifas. When both fail offline, two snackbars are shown.
	 */
	private void syncPromoTarifas() {

		if (mPelicula != null && mFuncion != null
				&& InternetUtils.connected(getActivity())) {

			SyncUtils promoUtil = new SyncUtils(getActivity());
			promoUtil.getPromoTarifas(mComplejo.getIdUltracine(), mFuncion.getIdWeb(), this);

		} else {
			cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_without_internet), getClass().getSimpleName());
			Snackbar.make(mParentLayout, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
	}

	/**
	 * Recibe las tarifas de la función descargadas desde la web.
	 */
	@Override
	public void onResponseTarifas(boolean success,
			TarifasResponse tarifasResponse) {

		// A response counts as usable only when it reports success and carries both the rate list
		// and the function data list.
		if (success && tarifasResponse != null
				&& tarifasResponse.getTarifas() != null
				&& tarifasResponse.getDatos() != null) {

			mSwipeRefreshLayout.setRefreshing(false);
			mView.setVisibility(View.VISIBLE);
			mTarifasResponse = tarifasResponse;

			if (mTarifasResponse.getDatos() != null) {
				
				// Only the first function data entry decides whether seats are numbered and
				// whether candy is sold.
				if(mTarifasResponse.getDatos().get(0) != null) {
					
					mVendeNumeradas = mTarifasResponse.getDatos().get(0).vendeNumeradas();
					mVendeCandy = mTarifasResponse.getDatos().get(0).vendeCandy();
				} 
			}

			// Seteamos la selección de tarifas, obtenidas desde la web para
			// esta función. Las cantidades vuelven a cero, y el total con ellas.
			mSeleccionTarifas = new ArrayList<>();
			// The new SeleccionTarifa objects start with no quantity, so the total must restart at
			// zero to stay in step with them.
			mTotal = 0.0;

			// Each rate returned becomes one row of the regular rates list, in the order the
			// server sent them.
			for (Tarifa tarifa : mTarifasResponse.getTarifas()) {
				SeleccionTarifa seleccionTarifa = new SeleccionTarifa(tarifa);
				mSeleccionTarifas.add(seleccionTarifa);
			}

			// Datos recibidos. Los seteamos en la UI.
			setupTarifas();

		} else {

			// Error al bajar las tarifas de la web!
			mView.setVisibility(View.GONE);
			// Blocks buying, then leaves the sale screen. An empty rate list and any other failure
			// are reported with different messages.
			puedeComprar = false;
			// Example: success with a rate list of size 0 and no function data gives the "no web
			// rates" message; a null response gives the generic error.
			if (tarifasResponse != null && tarifasResponse.getTarifas() != null && tarifasResponse.getTarifas().size() == 0){
				cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_failure_null), "VentaTarifasFragment");
				Toast.makeText(getContext(), getString(R.string.msg_sin_tarifas_web), Toast.LENGTH_SHORT).show();
			} else {
				cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_failure), "VentaTarifasFragment");
				Toast.makeText(getContext(), getString(R.string.msg_error_venta_tarifas), Toast.LENGTH_SHORT).show();
			}
			// The whole sale activity closes on failure, not just this fragment.
			getActivity().finish();
		}

		// Lets the user pull to reload once the regular rates have been handled.
		mSwipeRefreshLayout.setEnabled(true);
	}

	/**
	 * Mirrors onResponseTarifas for promotional rates. It overwrites mTarifasResponse and the sale
	 * flags and rebuilds mSeleccionPromoTarifas, but builds no adapter and leaves mTotal alone.
	 */
	@Override
	public void onResponsePromoTarifas(boolean success, TarifasResponse tarifasResponse){

		if (success && tarifasResponse != null
				&& tarifasResponse.getTarifas() != null
				&& tarifasResponse.getDatos() != null) {

			// The spinner is stopped by whichever callback succeeds first.
			mSwipeRefreshLayout.setRefreshing(false);
			mTarifasResponse = tarifasResponse;

			if (mTarifasResponse.getDatos() != null) {

				if(mTarifasResponse.getDatos().get(0) != null) {

					mVendeNumeradas = mTarifasResponse.getDatos().get(0).vendeNumeradas();
					mVendeCandy = mTarifasResponse.getDatos().get(0).vendeCandy();
				}
			}

			// Seteamos la selección de tarifas, obtenidas desde la web para
			// esta función.
			mSeleccionPromoTarifas = new ArrayList<>();

			for (Tarifa tarifa : mTarifasResponse.getTarifas()) {
				SeleccionPromoTarifa seleccionTarifa = new SeleccionPromoTarifa(tarifa);
				mSeleccionPromoTarifas.add(seleccionTarifa);
			}

		} else {

			// Error al bajar las tarifas de la web!
			puedeComprar = false;
			// Same failure split as the regular rates. A failed promo download alone also ends the
			// sale and closes the activity.
			if (tarifasResponse != null && tarifasResponse.getTarifas() != null && tarifasResponse.getTarifas().size() == 0){
				cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_failure_null), "VentaTarifasFragment");
				Toast.makeText(getContext(), getString(R.string.msg_sin_tarifas_web), Toast.LENGTH_SHORT).show();
			} else {
				cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_failure), "VentaTarifasFragment");
				Toast.makeText(getContext(), getString(R.string.msg_error_venta_tarifas), Toast.LENGTH_SHORT).show();
			}
			getActivity().finish();
		}

		// Disables pull-to-refresh, whereas the regular callback enables it, so the final state
		// depends on which response arrives last.
		mSwipeRefreshLayout.setEnabled(false);
	}

	/**
	 * Runs from an asynchronous callback, so it first checks that the fragment is still attached
	 * before touching views or the Activity.
	 */
	private void setupTarifas() {

		// The fragment may have been detached while the download ran.
		if (getView() == null || getActivity() == null || !isAdded())
			return;
		
		mRvTarifas.setItemAnimator(new SlideInUpAnimator());
		mRvTarifas.setHasFixedSize(true);
		mRvTarifas.setNestedScrollingEnabled(false);

		// Seats left in the showing, added up over all function data entries; this is the cap for
		// rates that have no limit of their own.
		int totalDisponibles = 0;
		
		for(TarifasResponse.DatoFuncion dato : mTarifasResponse.getDatos())
			totalDisponibles += dato.getEntradasDisponibles();
		
		// The adapter receives the selection list and the seat cap, and reports quantity changes
		// back through onClickModificarCantidad.
		mAdapter = new TarifasAdapter(getActivity(), mSeleccionTarifas,
				totalDisponibles, this);
		mRvTarifas.setAdapter(mAdapter);
		DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		mRvTarifas.addItemDecoration(decoration);
		mRvTarifas.setLayoutManager(new LinearLayoutManager(getActivity()));

		// Shows the total at zero, since onResponseTarifas has just reset it.
		setTotal(mTotal);

		// Verificamos si tenemos entradas disponibles en el adapter, sino está
		// agotada la función.
		int totalTarifasDisponibles = getTotalDisponibles(totalDisponibles);

		// Example: a cap of 100 with one unlimited rate having 100 sold gives 0, which marks the
		// showing sold out.
		if (totalTarifasDisponibles < 1) {
			// Función sin entradas disponibles.
			mImgSoldOut.setVisibility(View.VISIBLE);

			// setupUI started the countdown before this was known; a sold-out showing stops it.
			soldOut = true;
			if (mTimer != null)
				mTimer.cancel();

			disableActions();
		}
	}

	/**
	 * Shows the promotional header, separator and list, and checks promotional availability the
	 * same way setupTarifas checks regular rates.
	 */
	private void setupPromoTarifas() {

		if (getView() == null || getActivity() == null || !isAdded())
			return;

		// The promotional section is hidden until this runs.
		mRlTarifasPromocionales.setVisibility(View.VISIBLE);
		mSeparator.setVisibility(View.VISIBLE);

		mRvPromoTarifas.setVisibility(View.VISIBLE);
		mRvPromoTarifas.setItemAnimator(new SlideInUpAnimator());
		mRvPromoTarifas.setHasFixedSize(true);
		mRvPromoTarifas.setNestedScrollingEnabled(false);

		// Same seat cap as in setupTarifas, summed over all function data entries.
		int totalDisponibles = 0;

		for (TarifasResponse.DatoFuncion dato : mTarifasResponse.getDatos())
			totalDisponibles += dato.getEntradasDisponibles();

		DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		mRvPromoTarifas.addItemDecoration(decoration);
		mRvPromoTarifas.setLayoutManager(new LinearLayoutManager(getActivity()));

		// Verificamos si tenemos entradas disponibles en el adapter, sino está
		// agotada la función.
		int totalTarifasDisponibles = getTotalPromoDisponibles(totalDisponibles);

		// Sold-out handling here leaves the countdown running.
		if (totalTarifasDisponibles < 1) {

			mImgSoldOut.setVisibility(View.VISIBLE);

			soldOut = true;
			disableActions();
		}
	}

	/**
	 * Formats with two decimals behind the total label; for example 12.5 shows as 12.50 and 0 as
	 * 0.00.
	 */
	private void setTotal(double total) {

		// mTvTotal is null if setupUI skipped its lookups because the fragment wasn't attached.
		if (mTvTotal != null) {

			// formatDouble is created in onActivityCreated, so this must not run before that.
			String tarifasText = getString(R.string.text_total_inicial)
					+ formatDouble.format(total);
			mTvTotal.setText(tarifasText);
		}
	}

	/**
	 * Adds up the tickets still sellable for each regular rate: the rate's own limit, or the
	 * showing cap when the limit is -1, minus sold and temporarily held tickets.
	 */
	private int getTotalDisponibles(int entradasDisponibles) {
		int total = 0;

		for (SeleccionTarifa seleccionTarifa : mSeleccionTarifas)

		{
			// Example with a cap of 100: an unlimited rate with 10 sold and 2 held gives 88, and a
			// rate limited to 20 with 5 sold gives 15, for a sum of 103.
			if (seleccionTarifa.getTarifa().getTotales() == -1) {
				total += entradasDisponibles
						- seleccionTarifa.getTarifa().getVendidas()
						- seleccionTarifa.getTarifa().getVendidasTemporales();
			} else
				total += seleccionTarifa.getTarifa().getTotales()
						- seleccionTarifa.getTarifa().getVendidas()
						- seleccionTarifa.getTarifa().getVendidasTemporales();
		}

		return total;
	}

	/**
	 * Same calculation as getTotalDisponibles, applied to the promotional rates.
	 */
	private int getTotalPromoDisponibles(int entradasDisponibles) {
		int total = 0;

		for (SeleccionPromoTarifa seleccionTarifa : mSeleccionPromoTarifas)

		{
			// -1 again means the rate has no limit of its own and uses the showing cap.
			if (seleccionTarifa.getPromoTarifa().getTotales() == -1) {
				total += entradasDisponibles
						- seleccionTarifa.getPromoTarifa().getVendidas()
						- seleccionTarifa.getPromoTarifa().getVendidasTemporales();
			} else
				total += seleccionTarifa.getPromoTarifa().getTotales()
						- seleccionTarifa.getPromoTarifa().getVendidas()
						- seleccionTarifa.getPromoTarifa().getVendidasTemporales();
		}

		return total;
	}

	/**
	 * Binds the views, fills the movie and showing labels and, when the fragment is visible,
	 * starts the payment countdown.
	 */
	private void setupUI() {
		// The view lookups and labels are skipped when detached, but the countdown block after
		// this if still runs.
		if (getView() != null && getActivity() != null && isAdded()) {
		
			mTvTimer = (TextView) getView().findViewById(R.id.tv_timer);

			mImgSoldOut = (ImageView) getView().findViewById(R.id.img_soldout);

			mRvTarifas = (RecyclerView) getView().findViewById(R.id.rv_tarifas);
			mRvPromoTarifas = (RecyclerView) getView().findViewById(R.id.rv_promo_tarifas);

			mLayoutFecha = getView().findViewById(R.id.layout_fecha);
			mLayoutTitulo = getView().findViewById(R.id.layout_titulo);
			mLayoutTipo = getView().findViewById(R.id.layout_tipo);
			mLayoutSala = getView().findViewById(R.id.layout_sala);
			mLayoutImagen = getView().findViewById(R.id.layout_imagen);
			mRlTarifasPromocionales = (RelativeLayout) getView().findViewById(R.id.rl_text_tarifas_promocionales);
			mSeparator = getView().findViewById(R.id.separator);

			mTvTitulo = (TextView) getView().findViewById(R.id.tv_titulo);
			mTvTipo = (TextView) getView().findViewById(R.id.tv_tipo);
			mTvSala = (TextView) getView().findViewById(R.id.tv_sala);
			mTvFecha = (TextView) getView().findViewById(R.id.tv_fecha_hora);
			mImgPoster = (ImageView) getView().findViewById(R.id.img_poster);
			
			mTvTotal = (TextView) getView().findViewById(R.id.tv_total_compra);
			
			btBuy = (CustomButton) getView().findViewById(R.id.btn_comprar);

			// The buy button leads to onClickComprar, which checks connectivity and presale status
			// before venderEntradas.
			btBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickComprar();
				}
			});
			
			// Without setData the labels stay as in the layout, and no row is hidden.
			if (mPelicula != null && mFuncion != null) {
					
				String fechaString;
				
				// Fecha y hora.
				if (mFuncion.getFechaString() != null && mFuncion.getHora() != null) {
					
					// Also fills mFechaHoraString, which the presale dialog and the sale need.
					fechaString = getStringHorarioFuncion(mFuncion.getFechaString());
					if (fechaString != null) {
						fechaString = fechaString.trim()
								+ " - "
								+ mFuncion.getHora()
								+ getResources().getString(R.string.text_horario);
						
						mTvFecha.setText(fechaString);
						
					} else {
						// Error al formatear la función
						mLayoutFecha.setVisibility(View.GONE);
					}

				} else {
					// Error al cargar la función
					mLayoutFecha.setVisibility(View.GONE);
				}
				
				// Tipo de película.
				if (mPelicula.getTipo() != null) {
					
					// Example: type "2D " with subtitle "SUB" gives "2D/SUB"; a null subtitle
					// gives "2D/Error".
					fechaString = mPelicula.getTipo().trim() + "/";
					if (mFuncion.getSubtitulada() != null) {
						fechaString = fechaString + mFuncion.getSubtitulada();

					} else {
						fechaString = fechaString + "Error";
					}

					mTvTipo.setText(fechaString);

				} else {
					// Error al cargar tipo de película.
					mLayoutTipo.setVisibility(View.GONE);
				}
				
				// Titulo de la película.
				if (mPelicula.getNombre() != null) {
					
					mTvTitulo.setText(mPelicula.getNombre().trim());
					
				} else {
					// Error al cargar el título de la película.
					mLayoutTitulo.setVisibility(View.GONE);
				}

				// Nro. de sala.
				if (mFuncion.getCodigoSala() >= 0) {
					
					// The row shows only when the room code is zero or more; negative codes hide
					// it.
					mTvSala.setText(String.valueOf(mFuncion.getCodigoSala()));
					
				} else {
					// Error al cargar la sala.
					mLayoutSala.setVisibility(View.GONE);
				}
					
				// Imagen.
				String resultado = "";
				JSONArray imagenes;
				
				try {
					// The images field is a JSON array; only the url of its first object is used,
					// and a parse error or a missing key hides the image row.
					imagenes = new JSONArray(mPelicula.getImagenes());
					JSONObject jsonObject = imagenes.getJSONObject(0);
					resultado = jsonObject.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
					mLayoutImagen.setVisibility(View.GONE);
				}

				// An empty url, including the case where parsing failed, hides the row instead of
				// loading.
				if (!resultado.isEmpty()) {
					mImgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// AQuery loads the image asynchronously with memory and file caching, a target
					// width of 200 and a placeholder if loading fails.
					try{
						// Descargar imagen con android Query
						mAq.id(mImgPoster)
								.progress(R.drawable.progress_drawable)
								.image(resultado, true, true, 200, R.drawable.placeholder);
					} catch (Exception e) {
						e.printStackTrace();
						mLayoutImagen.setVisibility(View.GONE);
					}
				} else {
					// Error al cargar la imagen.
					mLayoutImagen.setVisibility(View.GONE);
				}
			}
		}
		// The countdown starts only if the fragment is visible at this point and the showing is
		// not sold out; setupTarifas stops it when the rates show it sold out.
		if(isVisible()){
			// soldOut is normally still false here, because the rates arrive later; setupTarifas
			// cancels the timer if the showing turns out to be sold out.
			if (!soldOut) {

				setTimer();
				puedeComprar = true;
			}
		}

	}

	/**
	 * Only stops the buy button from taking clicks; the quantity rows stay usable.
	 */
	private void disableActions() {

		btBuy.setClickable(false);
	}

	/**
	 * Counts down 120000 ms, that is two minutes, ticking every 1000 ms; when it finishes, salir
	 * restarts the sale.
	 */
	private void setTimer() {

		// Tiempo límite para efectuar el pago (con seleccion de tarifas).
		mTimer = new CountDownTimer(120000,
				1000) {

			public void onTick(long millisUntilFinished) {

				try {
					// Integer division drops the remainder; for example 75000 ms gives 75 s, so 1
					// minute and 15 seconds, shown as 01:15.
					long minutos = (millisUntilFinished / 1000) / 60;
					String minutosString = "";
					if (minutos < 10) {
						minutosString = String.valueOf(minutos);
						minutosString = "0" + minutosString;
					} else
						minutosString = String.valueOf(minutos);

					// The leftover seconds are padded to two digits like the minutes, so 5 shows
					// as 05.
					long segundos = (millisUntilFinished / 1000) % 60;
					String segundosString = "";
					if (segundos < 10) {
						segundosString = String.valueOf(segundos);
						segundosString = "0" + segundosString;
					} else
						segundosString = String.valueOf(segundos);

					if (mTvTimer != null) {
						mTvTimer.setText(String.valueOf(minutosString + ":" + segundosString));

						// The text turns to the alert color under 15 seconds; for example 14000 ms
						// shows 00:14 in that color.
						if (minutos == 0 && segundos < 15) {
							mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_alert));
						} else
							mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.md_white_1000));
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			// Runs only if the timer wasn't cancelled by onStop, back, sold-out or moving on to
			// the next sale step.
			public void onFinish() {

				salir();
			}

		}.start();
	}

	/**
	 * Restarts the sale screen for the same movie and showing once time runs out. It does nothing
	 * if the fragment is detached or not visible.
	 */
	private void salir() {

		if (isAdded() && getActivity() != null) {
			if (isVisible()) {
				if (mTimer != null)
					mTimer.cancel();
				cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_time_out), getClass().getSimpleName());
				Intent intent = new Intent(getActivity().getApplicationContext(), VentaActivity.class);
				// mPelicula and mFuncion must be set here, or building the intent throws.
				intent.putExtra("cod_pelicula", mPelicula.getCodigo());
				intent.putExtra("cod_funcion", mFuncion.getIdWeb());
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}
	}

	/**
	 * Needs a connection. It refreshes the movie's presale flag from the locally stored showing
	 * dates before selling.
	 */
	private void onClickComprar() {

		if (InternetUtils.connected(getActivity())) {

			// The presale decision uses all locally stored showing dates for this movie, not the
			// rate response.
			FuncionesDAO dao = FuncionesDAO.getInstance(getActivity());
			ArrayList<String> fechasFuncionesPelicula = dao.getFechasFuncionesPelicula(mPelicula.getCodigo());
			// setPreventa derives the flag from those dates, and isPreventa reads the result on
			// the next line.
			Pelicula.setPreventa(mPelicula, fechasFuncionesPelicula);

			if (mPelicula.isPreventa()){

				// The dialog can only be closed with its buttons, so the user must either confirm
				// the presale date or leave the sale.
				myDialog = new Dialog(getContext());
				myDialog.setContentView(R.layout.dialog_preventa);
				myDialog.setCancelable(false);

				CustomTextViewBold tvTitle = myDialog.findViewById(R.id.tvTitle);
				CustomTextView tvBody = myDialog.findViewById(R.id.tvBody);
				CustomButton btOk = myDialog.findViewById(R.id.btOk);
				CustomButton btCancel = myDialog.findViewById(R.id.btCancel);

				myDialog.show();

				tvTitle.setText(getString(R.string.presale_movie));
				// mFechaHoraString is empty if the showing had no date or hour, leaving a gap in
				// this message.
				tvBody.setText(getString(R.string.programed_function) + " " +  mFechaHoraString + " " + getString(R.string.buy_continue));

				btOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						myDialog.dismiss();
						// The cast assumes the host activity is VentaActivity.
						venderEntradas((VentaActivity) getActivity());

					}
				});

				btCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_back), getClass().getSimpleName());
						// Cancelling the presale closes the whole sale activity; the countdown is
						// not cancelled here.
						getActivity().finish();

					}
				});

			} else {
				venderEntradas((VentaActivity) getActivity());
			}

		} else {
			// Offline: nothing is sold, and a longer connection message is shown.
			cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_without_internet), getClass().getSimpleName());
			Snackbar.make(mParentLayout, R.string.msg_sin_conexion_largo,
					Snackbar.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops the countdown when the fragment stops. Only setupUI creates it, so it does not start
	 * again when the user returns.
	 */
	@Override
	public void onStop()
	{
		// Without this, onFinish could call salir after the user has left this screen.
		if (mTimer != null)
			mTimer.cancel();

		super.onStop();
	}

	/**
	 * Returns the long showing date in upper case without periods and, as a side effect, stores
	 * the short date, hour and suffix in mFechaHoraString.
	 */
	private String getStringHorarioFuncion(String fechaString) {

		String resultado = "";

		// Formatear fecha.
		resultado = DateUtils.stringDefaultToFormatoFechaFuncion(fechaString)
				.toUpperCase();
		// Strips every period the formatter emits, for example after abbreviated day or month
		// names.
		resultado = resultado.replace(".", "");
		// Formats from mFuncion's own date rather than the argument; setupUI passes the same
		// value.
		mFechaHoraString = DateUtils.stringDefaultToFormatoFechaCortaFuncion(mFuncion.getFechaString()) + " " + mFuncion.getHora() + getResources().getString(R.string.text_horario);
		return resultado;
	}

	/**
	 * Public so the activity can call it; it validates the choice, fills mCompra and sends the
	 * user to seats, candy or the purchase detail screen.
	 */
	public void venderEntradas(VentaActivity ventaActivity)
	{
		// A zero total or an empty adapter stops the sale. These checks run only while buying is
		// allowed.
		if(puedeComprar){

			// mTotal comes from quantity clicks; for example one increment and one decrement of a
			// 50.0 rate give 0.0, which is refused here.
			if (mTotal <= 0) {

				Snackbar.make(mParentLayout,
						getResources().getString(R.string.msg_venta_sin_entradas),
						Snackbar.LENGTH_LONG).show();

				return;
			}

			// Si no se actualiza las tarifas desde la web
			if (mAdapter == null || mAdapter.getSeleccionTarifas() == null
					|| mAdapter.getSeleccionTarifas().isEmpty()) {

				Snackbar.make(mParentLayout,
						getResources().getString(R.string.msg_venta_sin_entradas),
						Snackbar.LENGTH_LONG).show();

				return;
			}

		}

		// A missing showing date string counts the same as a missing showing.
		if (mFuncion == null || mFechaHoraString == null
				|| mFechaHoraString.equals("")
				|| mPelicula == null) {
			
			mSwipeRefreshLayout.setEnabled(true);
			cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_no_function), getClass().getSimpleName());
			Snackbar.make(mParentLayout,
					getResources().getString(R.string.msg_venta_sin_funcion),
					Snackbar.LENGTH_LONG).show();

		} else {

			// Clears the stored user email and the purchase email before the next step asks for
			// them again.
			ApplicationData.setUserEmail(getActivity().getApplicationContext(), "");
			mCompra.setTarifasElegidas(mAdapter.getSeleccionTarifas());
			mCompra.setEmail("");
			mCompra.setCodigoFuncion(mFuncion.getIdWeb());
			mCompra.setCodigoPelicula(mPelicula.getCodigo());
			mCompra.setFechaHora(mFechaHoraString);
			mCompra.setTituloPelicula(mPelicula.getNombre());
			// Seat types come from the last rate response received, which may be the promotional
			// one.
			mCompra.setTiposButacas(mTarifasResponse.getTiposButacas());
			mCompra.setVendeCandy(mVendeCandy);
			mCompra.setIdComplejo(mComplejo.getIdUltracine());

			// Numbered seating takes priority over candy; only when neither applies does the flow
			// go straight to payment.
			if (mVendeNumeradas) {
				// Pasamos a venta numerada con los datos seteados en el objeto
				// compra.

				// Eliminamos el timer si es que existe.
				if (mTimer != null)
					mTimer.cancel();
				cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_go_seat), getClass().getSimpleName());
				// The seats screen receives mCompra with the chosen rates; the countdown was
				// cancelled just before so it can't restart the sale mid-selection.
				ventaActivity.irVentaButacas(mCompra);

			} else if (mVendeCandy) {

				// Ir al fragment candy.

				// Eliminamos el timer si es que existe.
				if (mTimer != null)
					mTimer.cancel();
				cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_go_candy), getClass().getSimpleName());
				((VentaActivity) getActivity()).irVentaCandy(mCompra);

			} else {

				// Both calculations run before the bundle is built, because the getters below
				// return the arrays they produce.
				mCompra.calcularArraysCantidadYTarifas();
				mCompra.calcularArraysCandy();

				Intent intent = new Intent(getActivity(),
						BuyDetailActivity.class);
				Bundle bundle = new Bundle();

				// The purchase goes both as a Serializable and as flat extras. No seats are chosen
				// on this path, so the seats extra is empty.
				bundle.putSerializable("COMPRA", mCompra);
				bundle.putInt("cant_entradas", mCompra.cantidadTotalEntradas());
				bundle.putString("cant_entradas_array",
						mCompra.getArrayCantidadTarifas());
				bundle.putString("tarifas", mCompra.getArrayTarifas());
				bundle.putString("butacas_elegidas", "");
				bundle.putString("total_monto_entradas",
						String.valueOf(mCompra.getTotal()));

				bundle.putString("id_funcion",
						String.valueOf(mCompra.getCodigoFuncion()));
				bundle.putString("email_comprador", mCompra.getEmail());
				bundle.putString("titulo_pagar", mCompra.getTituloPelicula());
				bundle.putString("fecha_pagar", mCompra.getFechaHora());
				bundle.putInt("cod_pelicula", mCompra.getCodigoPelicula());
				bundle.putString("complejo_id",
						String.valueOf(mCompra.getIdComplejo()));
				// candy
				bundle.putString("array_combos_id", mCompra.getArrayCombos());
				bundle.putString("array_combos_cantidades",
						mCompra.getArrayCantidadCombos());
				bundle.putString("array_combos_preferencias",
						mCompra.getJsonArrayPreferenciasCombos());
				bundle.putString("total_candy",
						String.valueOf(mCompra.getTotalCandy()));
				intent.putExtras(bundle);

				// Eliminamos el timer. De otra forma puede hacer que la nueva
				// venta se finalice por tiempo repentinamente.
				if (mTimer != null)
					mTimer.cancel();
				cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_go_terms), getClass().getSimpleName());
				startActivity(intent);
			}
		}
	}

	/**
	 * Called by the adapter for each quantity step, adding or subtracting one unit price. For
	 * example, two increments and one decrement of a 50.0 rate leave 50.0.
	 */
	@Override
	public void onClickModificarCantidad(boolean aumenta, SeleccionTarifa st) {

		if (aumenta) {
			// Floating point sums can leave small rounding errors, hidden by the two-decimal
			// display.
			mTotal = mTotal + st.getTarifa().getPrecio();
		} else {
			mTotal = mTotal - st.getTarifa().getPrecio();
		}
		setTotal(mTotal);

	}

	/**
	 * Tracks promotional quantity changes the same way, but does not refresh the total on screen.
	 */
	@Override
	public void onClickModificarCantidadPromo(boolean aumenta, SeleccionPromoTarifa sp) {
		if (aumenta) {
			mPromoTotal = mPromoTotal + sp.getPromoTarifa().getPrecio();
		} else {
			mPromoTotal = mPromoTotal - sp.getPromoTarifa().getPrecio();
		}
	}

	/**
	 * Back cancels the countdown, reports the event and closes the whole sale activity instead of
	 * popping this fragment.
	 */
	@Override
	public void onBackPressed()
	{
		if (mTimer != null)
			mTimer.cancel();
		cinexoCorpActivity.ecomerceTransaction(getResources().getString(R.string.trans_tariff_back), getClass().getSimpleName());
		getActivity().finish();
	}
}
