/*
 * Shows the details of one chosen film showing next to a purchase form, then opens the payment
 * screen with the form's data. setData must be called before the fragment's activity is created,
 * because onActivityCreated only builds the UI when both the film and the showing are present.
 * setupUI fills the detail rows and hides each row whose data is missing, loads the poster,
 * prefills both email fields from the stored address and fills the ticket-count spinner.
 * getStringHorarioFuncion also stores the short date-time text that venderEntradas checks and
 * passes on, so a showing without a date or hour blocks the sale.
 */
package com.lanmerix.cine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ViewPagarViejaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.Utils;

import me.arulnadhan.robototextview.widget.RobotoTextView;

import org.json.JSONArray;
import org.json.JSONException;

public class VentaViejaFragment extends Fragment {

    private Button mBtnComprar;
    private View mDetalleFuncion;
    private View mFormularioDatos;
    private RobotoTextView mTvTitulo;
    private RobotoTextView mTvTipo;
    private RobotoTextView mTvSala;
    private RobotoTextView mTvFecha;
    private View mLayoutFecha;
    private View mLayoutTitulo;
    private View mLayoutTipo;
    private View mLayoutSala;
    private View mLayoutImagen;
    private EditText mEtEmail;
    private EditText mEtConfirmarEmail;
    private TextInputLayout mTilEmail;
    private TextInputLayout mTilConfirmarEmail;
    private ImageView mImgPoster;
    private Spinner mSpnCantEntradas;
    private ArrayAdapter<CharSequence> mCantidadEntradasAdapter;

    private View mParentLayout;

    private Pelicula mPelicula;
    private Funcion mFuncion;

    /**
     * Short date and time text for the payment screen; it stays empty until
     * getStringHorarioFuncion runs, and venderEntradas refuses to continue while it is empty.
     */
    private String mFechaHoraString = "";

    /**
     * Created in onActivityCreated before setupUI runs, because setupUI uses it to load the
     * poster.
     */
    private AQuery mAq = null;

    public VentaViejaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.venta_vieja, container, false);
    }

    /**
     * Only stores the references; nothing else calls setupUI, so the UI is built only if this runs
     * before onActivityCreated.
     */
    public void setData(Pelicula pelicula, Funcion funcion) {
        mPelicula = pelicula;
        mFuncion = funcion;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Anchor view for every Snackbar shown by venderEntradas.
        mParentLayout = getView().findViewById(R.id.detalle_parent_layout);
        mAq = new AQuery(getActivity());

        if (mPelicula != null && mFuncion != null) {
            setupUI();
        }
    }

    private void setupUI() {
        // Views come from getView and resources and preferences from the activity, so setup is
        // skipped when the fragment has no view or is detached.
        if (getView() == null || getActivity() == null || !isAdded()) return;

        mDetalleFuncion = getView().findViewById(R.id.detalle_funcion_view);
        mFormularioDatos = getView().findViewById(R.id.formulario_venta_view);

        mLayoutFecha = getView().findViewById(R.id.layout_fecha);
        mLayoutTitulo = getView().findViewById(R.id.layout_titulo);
        mLayoutTipo = getView().findViewById(R.id.layout_tipo);
        mLayoutSala = getView().findViewById(R.id.layout_sala);
        mLayoutImagen = getView().findViewById(R.id.layout_imagen);

        mTvTitulo = (RobotoTextView) getView().findViewById(R.id.tv_titulo);
        mTvTipo = (RobotoTextView) getView().findViewById(R.id.tv_tipo);
        mTvSala = (RobotoTextView) getView().findViewById(R.id.tv_sala);
        mTvFecha = (RobotoTextView) getView().findViewById(R.id.tv_fecha_hora);
        mImgPoster = (ImageView) getView().findViewById(R.id.img_poster);

        mEtEmail = (EditText) getView().findViewById(R.id.et_email);
        mEtConfirmarEmail = (EditText) getView().findViewById(R.id.et_confirmar_email);
        mTilEmail = (TextInputLayout) getView().findViewById(R.id.et_email_layout);
        mTilConfirmarEmail = (TextInputLayout) getView().findViewById(R.id.et_confirmar_email_layout);

        mSpnCantEntradas = (Spinner) getView().findViewById(R.id.spn_cantidad_entradas);

        mBtnComprar = (Button) getView().findViewById(R.id.btn_comprar);
        mBtnComprar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickComprar();
            }
        });

        // Each watcher clears its field's error as soon as the user edits it, so a message from a
        // previous attempt does not stay on screen.
        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTilEmail.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtConfirmarEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTilConfirmarEmail.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Prefills both fields with the address saved by an earlier purchase, so the two already
        // match without retyping.
        String userEmail = ApplicationData.getUserEmail(getActivity().getApplicationContext());
        if (!userEmail.isEmpty()) {
            mEtEmail.setText(userEmail);
            mEtConfirmarEmail.setText(userEmail);
        }

        // Obtengo los datos de la función seleccionada
        if (mPelicula != null && mFuncion != null) {
            // Datos de la función
            if (mFuncion.getFechaString() != null && mFuncion.getHora() != null) {
                // Besides returning the long date, this call fills mFechaHoraString; the row then
                // reads as the trimmed date, " - ", the hour and the horario suffix.
                String fecha = getStringHorarioFuncion(mFuncion.getFechaString());
                if (fecha != null) {
                    fecha = fecha.trim() + " - " + mFuncion.getHora() + getResources().getString(R.string.text_horario);
                    mTvFecha.setText(fecha);
                } else mLayoutFecha.setVisibility(View.GONE);
            } else mLayoutFecha.setVisibility(View.GONE);

            // Shown as the film type, a slash and the showing's subtitle value; when the showing
            // has no subtitle value the literal "Error" follows the slash.
            if (mPelicula.getTipo() != null) {
                String tipo = mPelicula.getTipo().trim() + "/";
                if (mFuncion.getSubtitulada() != null) tipo += mFuncion.getSubtitulada();
                else tipo += "Error";
                mTvTipo.setText(tipo);
            } else mLayoutTipo.setVisibility(View.GONE);

            if (mPelicula.getNombre() != null) mTvTitulo.setText(mPelicula.getNombre().trim());
            else mLayoutTitulo.setVisibility(View.GONE);

            // Only a negative room code hides the room row; a code of zero is still shown.
            if (mFuncion.getCodigoSala() >= 0) mTvSala.setText(String.valueOf(mFuncion.getCodigoSala()));
            else mLayoutSala.setVisibility(View.GONE);

            String urlImagen = "";
            try {
                // The poster URL is the "url" field of the first object in the film's JSON image
                // array; malformed JSON or an empty array throws JSONException and hides the image
                // row.
                urlImagen = new JSONArray(mPelicula.getImagenes()).getJSONObject(0).getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
                mLayoutImagen.setVisibility(View.GONE);
            }
            // An empty URL, including after a parse failure, hides the row instead of requesting
            // an image.
            if (!urlImagen.isEmpty()) {
                mImgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {
                    // AQuery loads the image with memory and file caching, a target width of 200
                    // and the placeholder as fallback, showing the progress drawable while it
                    // loads.
                    mAq.id(mImgPoster).progress(R.drawable.progress_drawable).image(urlImagen, true, true, 200, R.drawable.placeholder);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLayoutImagen.setVisibility(View.GONE);
                }
            } else mLayoutImagen.setVisibility(View.GONE);
        }

        // Lleno el Spinner de la cantidad de entradas
        mCantidadEntradasAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.cboCantidadEntradasArray,
                android.R.layout.simple_spinner_item);
        mCantidadEntradasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is kept in a field because venderEntradas reads the chosen count from it by
        // the spinner's selected position.
        mSpnCantEntradas.setAdapter(mCantidadEntradasAdapter);
    }

    private void onClickComprar() {
        venderEntradas();
    }

    /**
     * Returns the long date in upper case with every period removed, and as a side effect stores
     * the short date plus hour and horario suffix in mFechaHoraString. The short form is built
     * from mFuncion rather than from the argument, so mFuncion must be set before calling.
     */
    private String getStringHorarioFuncion(String fecha) {

        String out = DateUtils.stringDefaultToFormatoFechaFuncion(fecha)
                .toUpperCase()
                .replace(".", "");

        mFechaHoraString = DateUtils.stringDefaultToFormatoFechaCortaFuncion(mFuncion.getFechaString())
                + " " + mFuncion.getHora() + getResources().getString(R.string.text_horario);
        return out;

    }

    public void venderEntradas() {

        // Clearing first makes the getError checks below reflect only this attempt's validation.
        mTilEmail.setError(null);
        mTilConfirmarEmail.setError(null);

        String mail = mEtEmail.getText().toString();
        String confirmarMail = mEtConfirmarEmail.getText().toString();

        if (!Utils.isEmailValid(mail)) {
            mTilEmail.setError(getResources().getString(R.string.msg_email_invalido));
        }

        if (!Utils.isEmailValid(confirmarMail)) {
            mTilConfirmarEmail.setError(getResources().getString(R.string.msg_email_invalido));
        }

        // Both addresses must pass validation before they are compared; a mismatch marks both
        // fields with the same message and stops.
        if (mTilEmail.getError() == null && mTilConfirmarEmail.getError() == null) {
            if (!mail.equals(confirmarMail)) {
                Snackbar.make(mParentLayout, getResources().getString(R.string.msg_emails_no_coiciden), Snackbar.LENGTH_SHORT).show();
                mTilEmail.setError(getResources().getString(R.string.msg_emails_no_coiciden));
                mTilConfirmarEmail.setError(getResources().getString(R.string.msg_emails_no_coiciden));
                return;
            }

            // The date text is empty when the showing had no date or hour, in which case an
            // indefinite Snackbar is shown and no payment screen opens.
            if (mFuncion == null || mFechaHoraString == null || mFechaHoraString.equals("") || mPelicula == null) {
                Snackbar.make(mParentLayout, getResources().getString(R.string.msg_venta_sin_funcion), Snackbar.LENGTH_INDEFINITE).show();
                return;
            }

            // The address is saved only once the sale can go ahead, so the next form is prefilled
            // with it.
            ApplicationData.setUserEmail(getActivity().getApplicationContext(), mail);

            Intent intent = new Intent(getActivity(), ViewPagarViejaActivity.class);
            Bundle bundle = new Bundle();

            // Every extra is a string: the ticket count is the text of the selected spinner entry
            // and the showing's web id is converted with String.valueOf.
            bundle.putString("cant_entradas", String.valueOf(mCantidadEntradasAdapter.getItem(mSpnCantEntradas.getSelectedItemPosition())));
            bundle.putString("id_funcion", String.valueOf(mFuncion.getIdWeb()));
            bundle.putString("email_comprador", mail);
            bundle.putString("titulo_pagar", mPelicula.getNombre());
            bundle.putString("fecha_pagar", mFechaHoraString);

            intent.putExtras(bundle);
            startActivity(intent);

        } else {
            // Reached when either address failed validation; the field errors set above stay
            // visible next to this message.
            Snackbar.make(mParentLayout, getResources().getString(R.string.msg_email_invalido), Snackbar.LENGTH_SHORT).show();
        }
    }

}
