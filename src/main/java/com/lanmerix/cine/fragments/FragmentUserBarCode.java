/*
 * Displays the user's stored DNI as a Code 39 barcode or, when the stored DNI is 0, a QR code
 * holding a prompt text from the string resources. Each generator encodes its text with ZXing into
 * a BitMatrix, copies it into a Bitmap pixel by pixel with set modules black and the rest white,
 * shows it in its own ImageView and hides the other one. Everything runs once in onCreateView on
 * the main thread.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

public class FragmentUserBarCode extends Fragment {
    private View view;
    private ImageView ivCodeBar;
    private ImageView ivQrCode;


    public FragmentUserBarCode() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bar_code_fragment, container, false);
        ivCodeBar = view.findViewById(R.id.ivCodeBar);
        ivQrCode = view.findViewById(R.id.ivQrCode);

        // A value of 0 is taken to mean no DNI has been stored yet.
        long dni = ApplicationData.getUserDni(getContext());
        try {
            if (dni != 0) {
                generateCode39BarCode(dni);
            } else {
                generateQrCode(getString(R.string.dni_request));
            }
        } catch (Exception e) {
            Log.d("==========>", e.getMessage());
        }

        return view;
    }

    private void generateQrCode(String myCodeText) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Requests a 180 by 180 matrix; the bitmap below takes the width and height the matrix
            // actually reports.
            BitMatrix bitMatrix = writer.encode(myCodeText, BarcodeFormat.QR_CODE, 180, 180);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Copies the matrix one module per pixel, so the bitmap has the matrix's exact size.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ivQrCode.setImageBitmap(bmp);
            // Only the QR view stays visible in this case.
            ivCodeBar.setVisibility(View.GONE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void generateCode39BarCode(long dni) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The digits are URL-encoded as UTF-8 before encoding, which leaves a plain number
            // such as 30123456 unchanged, and a 400 by 150 Code 39 matrix is requested.
            BitMatrix bitMatrix = multiFormatWriter.encode(Uri.encode(String.valueOf(dni), "utf-8"), BarcodeFormat.CODE_39, 400, 150);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ivCodeBar.setImageBitmap(bmp);
            // Only the barcode view stays visible in this case.
            ivQrCode.setVisibility(View.GONE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


}
