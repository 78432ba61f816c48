/*
 * Shows a list of coupons as tickets. Each ticket has its valid-from and valid-to dates, a title
 * taken from the coupon's reason, a redeemed or not-redeemed icon and a Code 39 barcode drawn from
 * the coupon's numeric code. Tapping a ticket flips a checked flag stored on the coupon itself,
 * shows or hides an overlay, and hands the whole list to the listener so it can read every flag.
 * The row's views are copied into adapter fields at the start of each bind, and the barcode helper
 * draws into the one held there, so it only works after that copy.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.ViewHolder> {
    /**
     * Held by reference as passed in; swap and the click handler both work on this same list
     * object.
     */
    private List<Cupon> couponList;
    /**
     * These view fields hold the views of whichever row was bound last and are overwritten at the
     * start of each bind.
     */
    private ImageView ivBarCode, icCanjeado;
    private CustomTextView tvFechaStart, tvFechaEnd;
    private CustomTextViewBold tvTitulo;
    private LinearLayout lyTicket, lyHeader;
    private RelativeLayout rlChecked;
    private ITouchCouponListener touchCouponListener;
    private Context context;


    public CouponsAdapter(List<Cupon> couponList, Context context, ITouchCouponListener touchCouponListener) {
        this.couponList = couponList;
        this.context = context;
        this.touchCouponListener = touchCouponListener;
    }

    @NonNull
    @Override
    public CouponsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new CouponsAdapter.ViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final CouponsAdapter.ViewHolder holder, int position) {
        final Cupon cupon = couponList.get(position);
        tvFechaStart = holder.tvFechaStart;
        tvFechaEnd = holder.tvFechaEnd;
        tvTitulo = holder.tvTitulo;
        icCanjeado = holder.icCanjeado;
        ivBarCode = holder.ivBarCode;
        lyTicket = holder.lyTicket;;
        lyHeader = holder.lyHeader;
        rlChecked = holder.rlChecked;

        // The date is cut at the first space, so "dd/mm/yyyy hh:mm" shows only the part before it.
        // A value with no space is shown whole.
        if(cupon.getFechaDesde() != null && !cupon.getFechaDesde().equals(" ")) {
            String fechaStart = cupon.getFechaDesde().split(" ", 2)[0];
            tvFechaStart.setText(fechaStart);
            holder.lyDateStart.setVisibility(View.VISIBLE);
        } else {
            holder.lyDateStart.setVisibility(View.GONE);
        }

        // Only null or a single space counts as no date; an empty string passes the check and is
        // shown as empty text.
        if(cupon.getFechaHasta() != null && !cupon.getFechaHasta().equals(" ")) {
            String fechaEnd = cupon.getFechaHasta().split(" ", 2)[0];
            tvFechaEnd.setText(fechaEnd);;
            holder.lyDateEnd.setVisibility(View.VISIBLE);
        } else {
            holder.lyDateEnd.setVisibility(View.GONE);
        }

        // The title is emptied when the reason is missing.
        if(cupon.getMotivo() != null && !cupon.getMotivo().equals(" ")) {
            tvTitulo.setText(cupon.getMotivo());
        } else {
            tvTitulo.setText("");
        }

        // The icon is set in both cases, so a recycled row never keeps the previous coupon's icon.
        if(cupon.isCanjeado())
            icCanjeado.setImageResource(R.mipmap.ic_done_white_18dp);
        else
            icCanjeado.setImageResource(R.drawable.ic_close_white);

        // A code of zero counts as "no code", and the barcode is then cleared.
        if(cupon.getCodigo() != 0)
            generateCode39BarCode(cupon.getCodigo());
        else
            ivBarCode.setImageDrawable(null);

        // The checked overlay follows the coupon's own flag.
        rlChecked.setVisibility(cupon.isChecked() ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind so it closes over the coupon now in this row;
        // because the flag lives on the coupon, a rebound row restores the overlay from it above.
        lyTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cupon.isChecked()) {
                    holder.rlChecked.setVisibility(View.VISIBLE);
                    cupon.setChecked(true);
                } else {
                    holder.rlChecked.setVisibility(View.GONE);
                    cupon.setChecked(false);
                }
                // The listener receives the full list, not the tapped coupon, and must find the
                // checked ones by their flags.
                touchCouponListener.onTouchCouponRequest(couponList);
            }
        });

    }

    @Override
    public int getItemCount() {
        return couponList.size();
    }

    /**
     * Draws into ivBarCode, the view of the row bound last, so it must be called from
     * onBindViewHolder after that field is set.
     */
    private void generateCode39BarCode(Long codigo) {
        String data = String.valueOf(codigo);
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            // Uri.encode leaves digits and a leading minus unescaped, so a code such as 12345
            // stays "12345".
            String finalData = Uri.encode(data, "utf-8");
            // The writer may return a matrix wider than the 150 by 150 asked for when the code
            // needs more bars, so the sizes below come from the matrix itself.
            BitMatrix bm = writer.encode(finalData, BarcodeFormat.CODE_39, 150 , 150);
            int width = bm.getWidth();
            int height = bm.getHeight();
            android.graphics.Bitmap  bmp = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_4444);
            for (int i = 0; i < width; i++){
                for (int j = 0; j < height; j++){
                    // Each set bit becomes a black pixel and each clear bit a white one, giving a
                    // black-on-white barcode.
                    bmp.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            ivBarCode.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears and then refills the held list in place, so itemsCopy must be a different list
     * object: passing the held list itself would empty it before the copy.
     */
    public void swap(List<Cupon> itemsCopy){
        couponList.clear();
        couponList.addAll(itemsCopy);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once when the row is created, so each bind only reads fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView tvFechaStart, tvFechaEnd;
        private CustomTextViewBold tvTitulo;
        private ImageView ivBarCode, icCanjeado;
        private LinearLayout lyTicket, lyDateStart, lyDateEnd, lyHeader;
        private RelativeLayout rlChecked;

        public ViewHolder (@NonNull View itemView) {
            super(itemView);
            tvFechaStart = itemView.findViewById(R.id.tvDateStart);
            tvFechaEnd = itemView.findViewById(R.id.tvDateEnd);
            tvTitulo = itemView.findViewById(R.id.tvTitle);
            icCanjeado = itemView.findViewById(R.id.ic_canjeado);
            ivBarCode = itemView.findViewById(R.id.iv_barcode);
            lyDateStart = itemView.findViewById(R.id.lyDateStart);
            lyDateEnd = itemView.findViewById(R.id.lyDateEnd);
            lyTicket = itemView.findViewById(R.id.lyTicket);
            lyHeader = itemView.findViewById(R.id.lyHeader);
            rlChecked = itemView.findViewById(R.id.rlChecked);
        }
    }

    /**
     * Called after each tap on a ticket, once the tapped coupon's checked flag has been flipped.
     */
    public interface ITouchCouponListener {
        void onTouchCouponRequest(List<Cupon> couponList);
    }
}
