package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

/**
 * Muestra el QR de socio con el DNI del usuario, o un QR con el pedido del DNI cuando no hay uno
 * guardado. El DNI se lee en cada onCreateView, así una instancia nueva toma el DNI nuevo.
 */
public class FragmentUserQR extends Fragment {

    public FragmentUserQR() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_qr, container, false);
        ImageView ivUserQr = view.findViewById(R.id.ivUserQr);

        long dni = ApplicationData.getUserDni(getContext());
        String texto = dni != 0 ? String.valueOf(dni) : getString(R.string.dni_request);
        try {
            // ZXing returns a matrix at least as large as requested, and larger if the code needs
            // more modules, so the bitmap takes the matrix's own size.
            BitMatrix bitMatrix = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 180, 180);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 is opaque and uses 2 bytes per pixel, which is enough for black and white:
            // 180 x 180 gives 64,800 bytes.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // This loop makes one setPixel call per module, 32,400 calls at 180 x 180.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ivUserQr.setImageBitmap(bmp);
        } catch (WriterException e) {
            // On an encode failure the image view stays empty, and the inflated view is still
            // returned.
            e.printStackTrace();
        }
        return view;
    }
}
