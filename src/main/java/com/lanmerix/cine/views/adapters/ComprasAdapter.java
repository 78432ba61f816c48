package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.EntradasActivity;
import com.lanmerix.cine.daos.EntradasDAO;
import com.lanmerix.cine.fragments.CodigoCanjeFragment;
import com.lanmerix.cine.models.Venta;
import com.lanmerix.cine.utils.Constants;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the user's purchases as cards. Each card shows the movie, show time, format, room, and the
 * total with its ticket count from EntradasDAO. The poster comes from the first image URL in the
 * purchase's JSON. The header colour and icon depend on whether the tickets were redeemed and
 * whether the show has ended. The detail button opens EntradasActivity, and the code button shows
 * CodigoCanjeFragment. A tap acts only when the clicked view's id matches one of those buttons.
 */
public class ComprasAdapter extends RecyclerView.Adapter<ComprasAdapter.CompraView> {

	private ArrayList<Venta> mVentas;
	private Context mContext;
	private AQuery mAq;
	/**
	 * Always prints two decimals with the default locale's separator, e.g. 5 gives "5.00" and
	 * 1234.5 gives "1234.50".
	 */
	private NumberFormat formatDouble = null;
	private EntradasDAO entradasDAO = null;
	/**
	 * Needed for its support FragmentManager when the redemption code dialog is shown.
	 */
	private AppCompatActivity mActivity = null;


	public ComprasAdapter(Context ctx, ArrayList<Venta> ventas, AppCompatActivity activity) {
		mVentas = ventas;
		mContext = ctx;
		mAq = new AQuery(mContext);
		formatDouble = new DecimalFormat("#0.00");
		entradasDAO = EntradasDAO.getInstance(mContext);
		mActivity = activity;
	}

	@Override
	public int getItemCount() {
		return mVentas.size();
	}

	@Override
	public CompraView onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compra, parent, false);
		return new CompraView(itemView);
	}

	@Override
	public void onBindViewHolder(CompraView holder, int position) {

		Venta venta = mVentas.get(position);

		TextView tvTituloPelicula = holder.tvTituloPelicula;
		ImageView icEstadoCompra = holder.icEstadoCompra;
		TextView tvCanjeada = holder.tvCanjeada;
		TextView tvFinalizada = holder.tvFinalizada;
		ImageView imgPoster = holder.imgPoster;
		TextView tvFechaHoraFuncion = holder.tvFechaHoraFuncion;
		TextView tvTipoFuncion = holder.tvTipoFuncion;
		TextView tvSala = holder.tvSala;
		TextView tvTotal = holder.tvTotal;
		View layoutHeader = holder.layoutHeader;
		View btnCodigoCanje = holder.btnCodigoCanje;

		if (venta != null) {
			tvTituloPelicula.setText(venta.getNombrePelicula());
			tvFechaHoraFuncion.setText(venta.getFechaFuncion());

			String subtituladaStr = mContext.getResources().getString(R.string.text_subtitulada);
			String dobladaStr = mContext.getResources().getString(R.string.text_doblada);

			String tresDimensionesStr = mContext.getResources().getString(R.string.funcion_tres_d);
			String dosDimensionesStr = mContext.getResources().getString(R.string.funcion_dos_d);

			String dimensionesStr = (venta.is3d()) ? tresDimensionesStr : dosDimensionesStr;
			String idiomaStr = (venta.isSubtitulada()) ? subtituladaStr : dobladaStr;

			tvTipoFuncion.setText(dimensionesStr + "/" + idiomaStr);

			tvSala.setText(venta.getSala());
			// The database is queried on every bind for this purchase's ticket count.
			int cantidadEntradas = entradasDAO.getCantidadEntradasVenta(venta.getId());
			tvTotal.setText("$" + formatDouble.format(venta.getTotal())
					+ " (" + String.valueOf(cantidadEntradas) + ")");

			// Counts as ended unless the date parses and the elapsed minutes stay under the
			// average show length.
			boolean funcionFinalizo = true;

			try {
				Calendar funcionFecha = DateUtils.stringFuncionCompraToCalendar(venta.getFechaFuncion());
				if(funcionFecha != null) {
					Calendar currentDate = Calendar.getInstance();
					// Minutes between the show's start and now, compared with
					// MINUTOS_PROMEDIO_FUNCION as the typical length of a show.
					long tiempoPasado = Utils.getDateDiff(DateUtils.calendarToDate(funcionFecha), DateUtils.calendarToDate(currentDate), TimeUnit.MINUTES);
					funcionFinalizo = (tiempoPasado >= Constants.MINUTOS_PROMEDIO_FUNCION);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The code button is reset on every bind, so it stays visible and enabled in each
			// state.
			btnCodigoCanje.setVisibility(View.VISIBLE);
			btnCodigoCanje.setEnabled(true);

			// Redeemed cards use the redeemed colour, with a double-check icon once the show has
			// ended and a single check before that. Unredeemed cards use the same redeemed colour
			// with a cross icon once ended, and the unredeemed colour with a clock icon before the
			// show.
			if (venta.isCanjeada()) {

				layoutHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.compra_canjeada));
				tvCanjeada.setText(mContext.getResources().getString(R.string.text_canjeada));

				if(funcionFinalizo) {
					tvFinalizada.setText(mContext.getResources().getString(R.string.text_funcion_finalizo));
					icEstadoCompra.setImageResource(R.mipmap.ic_done_all_white_18dp);
				} else {
					tvFinalizada.setText(mContext.getResources().getString(R.string.text_funcion_no_finalizo));
					icEstadoCompra.setImageResource(R.mipmap.ic_done_white_18dp);
				}
			} else {
				tvCanjeada.setText(mContext.getResources().getString(R.string.text_no_canjeada));

				if(funcionFinalizo) {
					layoutHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.compra_canjeada));
					tvFinalizada.setText(mContext.getResources().getString(R.string.text_funcion_finalizo));
					icEstadoCompra.setImageResource(R.mipmap.ic_highlight_off_white_18dp);
				} else {
					btnCodigoCanje.setVisibility(View.VISIBLE);
					btnCodigoCanje.setEnabled(true);
					layoutHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.compra_no_canjeada));
					tvFinalizada.setText(mContext.getResources().getString(R.string.text_funcion_no_finalizo));
					icEstadoCompra.setImageResource(R.mipmap.ic_access_time_white_18dp);
				}
			}

			JSONArray peliculaImagenes;
			// The URL stays empty if the JSON does not parse or the array has no first element,
			// because getJSONObject(0) then throws JSONException.
			String url = "";

			try {
				peliculaImagenes = new JSONArray(venta.getPeliculaImagenes());
				url = peliculaImagenes.getJSONObject(0).getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// When there is no URL, the placeholder replaces the poster a recycled holder showed.
			if (!url.isEmpty()) {
				imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
				try {
					// AQuery shows the progress drawable while loading and caches the image in
					// memory and on disk. It scales the image to 200 px wide and shows the
					// placeholder if the load fails.
					mAq.id(imgPoster).progress(R.drawable.progress_drawable).image(url, true, true, 200, R.drawable.placeholder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				imgPoster.setImageResource(R.drawable.placeholder);
			}
		}
	}

	/**
	 * Holds the card's views; the detail button, the code button and the whole card share one
	 * click handler.
	 */
	public class CompraView extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView tvTituloPelicula;
		public ImageView icEstadoCompra;
		public TextView tvCanjeada;
		public TextView tvFinalizada;
		public ImageView imgPoster;
		public TextView tvFechaHoraFuncion;
		public TextView tvTipoFuncion;
		public TextView tvSala;
		public TextView tvTotal;
		public View layoutHeader;
		public View btnDetalle;
		public View btnCodigoCanje;

		public CompraView(View itemView) {
			super(itemView);

			tvTituloPelicula = itemView.findViewById(R.id.tv_titulo_pelicula);
			icEstadoCompra = itemView.findViewById(R.id.img_estado_compra);
			tvCanjeada = itemView.findViewById(R.id.tv_canjeada);
			tvFinalizada = itemView.findViewById(R.id.tv_finalizada);
			imgPoster = itemView.findViewById(R.id.img_poster);
			tvFechaHoraFuncion = itemView.findViewById(R.id.tv_fecha_hora_funcion);
			tvTipoFuncion = itemView.findViewById(R.id.tv_tipo_funcion);
			tvSala = itemView.findViewById(R.id.tv_sala);
			tvTotal = itemView.findViewById(R.id.tv_total);
			layoutHeader = itemView.findViewById(R.id.layout_compra_header);
			btnDetalle = itemView.findViewById(R.id.btn_detalle);
			btnCodigoCanje = itemView.findViewById(R.id.btn_code);

			btnDetalle.setOnClickListener(this);
			btnCodigoCanje.setOnClickListener(this);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition can be -1 during a layout change, and the tap is then ignored.
			if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
			Venta venta = mVentas.get(getAdapterPosition());

			if (venta != null) {

				if (view.getId() == btnDetalle.getId()) {
					// These extra keys have to match the ones EntradasActivity reads.
					Intent i = new Intent(mContext, EntradasActivity.class);
					i.putExtra("TITULO_PELICULA", venta.getNombrePelicula());
					i.putExtra("FECHA_HORA_FUNCION", venta.getFechaFuncion());
					i.putExtra("venta_id", venta.getId());
					mContext.startActivity(i);
				}

				if (view.getId() == btnCodigoCanje.getId()) {
					FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
					CodigoCanjeFragment codigoCanjeFragment = new CodigoCanjeFragment();
					codigoCanjeFragment.setData(venta.getNombrePelicula(), venta.getFechaFuncion(), venta.getCodigoBarras());
					// Shown with an empty tag, so the fragment cannot later be found by tag.
					codigoCanjeFragment.show(fragmentManager, "");
				}
			}
		}
	}
}
