/*
 * Dialog that shows a code as text, as a Code 39 barcode and as a QR code, with buttons to switch
 * between the two images and to close. setData supplies the title, subtitle and code, and has to
 * come before onCreateView, which reads them. onCreateView wires the views and starts
 * GenerateBarcodeTask; when that finishes it starts GenerateQrCodeTask, so the two images are
 * drawn one after the other off the main thread while progress bars show. Both generators size
 * their bitmaps from the display width.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.custom_ui.CustomButton;

public class CodigoCanjeFragment extends DialogFragment {

    /**
     * Empty defaults: a dialog shown without setData displays empty title and code text.
     */
    private String mNombrePeli = "";
    private String mFehaHoraFuncion = "";
    private String mCode = "";
    private TextView tvCode = null;
    private TextView tvTitle = null;
    private TextView tvSubTitle = null;
    private ImageView imgBarcode = null;
    private ImageView imgQrCode = null;
    private CustomButton btnSalir = null;
    private CustomButton btnQr = null;
    private CustomButton btnBarcode = null;
    private AsyncTask mCurrentTask = null;
    private View mQrView = null;
    private View mBarcodeView = null;
    private ProgressBar mQrProgBar = null;
    private ProgressBar mBarcodeProgBar = null;

    public void setData(String nombrePeli, String fechaHoraFuncion, String code) {
        mNombrePeli = nombrePeli;
        mFehaHoraFuncion = fechaHoraFuncion;
        mCode = code;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.codigo_canje, container, false);

        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(mNombrePeli);

        tvSubTitle = view.findViewById(R.id.tv_subtitle);
        // The subtitle is hidden when no text is given, whether null or empty.
        if (mFehaHoraFuncion == null || mFehaHoraFuncion.isEmpty())
            tvSubTitle.setVisibility(View.GONE);
        else
            tvSubTitle.setText(mFehaHoraFuncion);

        mBarcodeView = view.findViewById(R.id.barcode);
        // The barcode is shown first with the QR hidden; the two buttons toggle between them.
        mBarcodeView.setVisibility(View.VISIBLE);

        mQrView = view.findViewById(R.id.qr);
        mQrView.setVisibility(View.GONE);

        mQrProgBar = view.findViewById(R.id.qr_loading);
        mBarcodeProgBar = view.findViewById(R.id.barcode_loading);

        tvCode = view.findViewById(R.id.tv_code);
        tvCode.setText(mCode);

        btnBarcode = view.findViewById(R.id.btn_barcode);
        btnBarcode.setOnClickListener(ShowBarcode);

        btnQr = view.findViewById(R.id.btn_qr);
        btnQr.setOnClickListener(ShowQR);

        btnSalir = view.findViewById(R.id.btn_salir);
        btnSalir.setOnClickListener(Salir);

        imgBarcode = view.findViewById(R.id.img_barcode);
        imgQrCode = view.findViewById(R.id.img_qr_code);

        // Started only after the image views and progress bars are assigned, since onPostExecute
        // writes into them.
        mCurrentTask = new GenerateBarcodeTask().execute();

        return view;
    }

    /**
     * Encodes the code as Code 39 into a matrix as wide as the display and one fifth as tall, then
     * copies it pixel by pixel into a bitmap, black where the matrix bit is set and white
     * elsewhere. On a 1080-pixel-wide display that gives a 1080 × 216 bitmap. Returns null when
     * encoding throws WriterException.
     */
    public Bitmap generateBarCode(String code) {
        Writer writer = new Code39Writer();
        Bitmap bmp = null;

        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = (int) (width * 0.2f);

            BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.CODE_39, width, height);
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);

                }
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Works like generateBarCode but in QR format and square, width by width: 1080 × 1080 on a
     * 1080-pixel display. Returns null on WriterException.
     */
    public Bitmap generateQRCode(String text) {
        Writer writer = new QRCodeWriter();
        Bitmap bmp = null;

        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.x;
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height);
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * The listener fields are set when the fragment is constructed, so onCreateView can attach
     * them to the buttons.
     */
    View.OnClickListener ShowBarcode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mQrView.setVisibility(View.GONE);
            mBarcodeView.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener ShowQR = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBarcodeView.setVisibility(View.GONE);
            mQrView.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener Salir = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels only the task in progress, once the dialog's view is gone; a dialog that is only
        // stopped lets it finish. After the barcode task finishes, this refers to the QR task.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }


    /**
     * Runs generateBarCode in the background, then on the main thread shows the bitmap in place of
     * the progress bar.
     */
    private class GenerateBarcodeTask extends AsyncTask<Void, Void, Void> {
        private Bitmap barcodeBitmap = null;

        @Override
        protected Void doInBackground(Void... voids) {
            barcodeBitmap = generateBarCode(mCode);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // When generation failed, the progress bar stays visible and the image is left as laid
            // out.
            if (barcodeBitmap != null) {
                imgBarcode.setImageBitmap(barcodeBitmap);
                mBarcodeProgBar.setVisibility(View.GONE);
                imgBarcode.setVisibility(View.VISIBLE);
            }

            // The QR code is generated once the barcode is done
            mCurrentTask = new GenerateQrCodeTask().execute();
        }
    }

    /**
     * Second step of the chain; when the bitmap is null, the QR progress bar stays visible.
     */
    private class GenerateQrCodeTask extends AsyncTask<Void, Void, Void> {
        private Bitmap qrBitmap = null;

        @Override
        protected Void doInBackground(Void... voids) {
            qrBitmap = generateQRCode(mCode);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (qrBitmap != null) {
                imgQrCode.setImageBitmap(qrBitmap);
                mQrProgBar.setVisibility(View.GONE);
                imgQrCode.setVisibility(View.VISIBLE);
            }
        }
    }
}
