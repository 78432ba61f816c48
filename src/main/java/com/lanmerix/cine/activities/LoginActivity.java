package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Cliente;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.Constants;

/**
 * Ingreso simple: guarda el e-mail de registro y el nombre, consulta si el usuario es cliente del
 * complejo actual (y lo registra si no lo es) y sigue a la pantalla que corresponda.
 */
public class LoginActivity extends AppCompatActivity implements IRespuestaAsincrona {

    private EditText etEmail, etNombre;
    private ProgressBar mProgressBar;
    private Complejo mComplejo;
    private boolean mRegistrando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.et_email);
        etNombre = findViewById(R.id.et_nombre);
        mProgressBar = findViewById(R.id.pb_login);
        if (getIntent().getBooleanExtra(Constants.KEY_MOSTRAR_MENSAJE_COMPRA_LOGIN, false)) {
            findViewById(R.id.tv_msg_compras).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_ingresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingresar();
            }
        });
    }

    private void ingresar() {
        // The e-mail is trimmed before it is validated and before it is stored.
        String email = etEmail.getText().toString().trim();
        // On an invalid e-mail, nothing is saved and the form stays open with the error.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(getString(R.string.msg_email_invalido));
            return;
        }
        ApplicationData.setRegistrationEmail(getApplicationContext(), email);
        // The name is stored even when empty.
        ApplicationData.setUserDisplayName(getApplicationContext(), etNombre.getText().toString().trim());

        String complejoJson = ApplicationData.getComplejoActual(getApplicationContext());
        // With no complex chosen, there is no complex id to check the client against, so the login
        // ends here.
        if (complejoJson.isEmpty()) {
            continuar();
            return;
        }
        // mComplejo is kept because the registration in onResponse needs its id.
        mComplejo = new Gson().fromJson(complejoJson, Complejo.class);
        mProgressBar.setVisibility(View.VISIBLE);
        // El tercer argumento viaja como complejo_id.
        new SyncUtils(getApplicationContext()).isClient(this, email, mComplejo.getIdUltracine());
    }

    @Override
    public void onResponse(boolean respuesta, String mensaje) {
        if (isFinishing()) return;
        // mRegistrando limits registration to one attempt. setClient's own answer then falls
        // through to continuar.
        if (!mRegistrando && Constants.KEY_CLIENT_NO_EXIST.equals(mensaje)) {
            mRegistrando = true;
            Cliente cliente = new Cliente(mComplejo.getIdUltracine(),
                    ApplicationData.getRegistrationEmail(this),
                    ApplicationData.getUserDisplayName(this), "",
                    ApplicationData.getAvatarUrl(this),
                    ApplicationData.getUserDni(this),
                    ApplicationData.getUserPhone(this));
            new SyncUtils(getApplicationContext()).setClient(this, cliente);
            return;
        }
        // Any other answer, error or not, ends the login.
        continuar();
    }

    /**
     * Vuelve al detalle de compra con el carrito recibido, a las compras si se pidió mostrar el
     * mensaje de compras, o a MainActivity.
     */
    private void continuar() {
        Intent intent;
        // The purchase-detail flow takes precedence over the purchases message.
        if (getIntent().hasExtra(Constants.CUPONES_BUY_DETAIL)) {
            intent = new Intent(this, BuyDetailActivity.class);
            // All extras are copied, including the cart that the detail screen reads.
            intent.putExtras(getIntent().getExtras());
            // Reemplaza al detalle que abrió el login, que lee "COMPRA" en onCreate.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (getIntent().getBooleanExtra(Constants.KEY_MOSTRAR_MENSAJE_COMPRA_LOGIN, false)) {
            intent = new Intent(this, ComprasActivity.class);
            // La tarea quedó sin MainActivity: Back desde las compras vuelve a ella.
            intent.putExtra(Constants.KEY_STARTED_BY_PUSH, true);
        } else {
            intent = new Intent(this, MainActivity.class);
            // MainActivity starts in a cleared task, so Back does not return to the login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }
}
