/*
 * Shows advertising banners in a RecyclerView and turns a tap on one into an action dialog. The
 * constructor or swap supplies the list, onBindViewHolder fills each row from it, and the holder's
 * click reads the same list before calling showActionDialog. Each row's image loads through a
 * Picasso Target kept in the image view's tag, and the next bind of that row cancels it. Once the
 * bitmap arrives, its palette colours the title and subtitle strips. In the dialog, codes 1, 2 and
 * 4 need a stored registration email, or else LoginActivity starts in a cleared task; code 3 rates
 * the app without that check.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.kobakei.ratethisapp.RateThisApp;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Anuncio;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class AnunciosAdapter extends RecyclerView.Adapter<AnunciosAdapter.AnunciosView> {

	/**
	 * Caches the row's three views once per holder and listens for taps on the whole row.
	 */
	public class AnunciosView extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView imgAnuncio;
		public TextView tvTitulo;
		public TextView tvSubtitulo;

		public AnunciosView(View itemView) {
			super(itemView);
			imgAnuncio = itemView.findViewById(R.id.img_anuncio);
			tvTitulo = itemView.findViewById(R.id.tv_titulo);
			tvSubtitulo = itemView.findViewById(R.id.tv_subtitulo);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The position can be NO_POSITION (-1) during a layout change, and the tap is then
			// ignored.
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) return;
			// The list is read at tap time, so after a swap the position maps into the new list.
			Anuncio anuncio = mAnuncios.get(position);
			showActionDialog(anuncio);
		}
	}

	/**
	 * Used for Picasso, resources, the dialog and starting activities, so it has to be able to
	 * host an AlertDialog.
	 */
	private Context mContext;
	/**
	 * Receives the tab changes and the rating call made from the dialog.
	 */
	private MainActivity mMainActivity;
	private ArrayList<Anuncio> mAnuncios = null;

	/**
	 * A null list becomes an empty one, so getItemCount can start at zero.
	 */
	public AnunciosAdapter(ArrayList<Anuncio> anuncios, Context ctx, MainActivity mainActivity) {
		mAnuncios = anuncios;
		if (mAnuncios == null) mAnuncios = new ArrayList<Anuncio>();
		mContext = ctx;
		mMainActivity = mainActivity;
	}

	/**
	 * Clears the current list before replacing it, so a caller that still holds the old list sees
	 * it emptied, and redraws the list. Passing null makes getItemCount throw.
	 */
	public void swap(ArrayList<Anuncio> anuncios) {
		mAnuncios.clear();
		mAnuncios = anuncios;
		notifyDataSetChanged();
	}

	@Override
	public AnunciosView onCreateViewHolder(ViewGroup parent, int viewType) {
		// The parent is passed only for layout params; attachToRoot is false because RecyclerView
		// attaches the row itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anuncio, parent, false);
		return new AnunciosView(itemView);
	}

	@Override
	public void onBindViewHolder(AnunciosView holder, int position) {

		final Anuncio anuncio = mAnuncios.get(position);

		final ImageView imgAnuncio = holder.imgAnuncio;
		final TextView tvTitulo = holder.tvTitulo;
		final TextView tvSubtitulo = holder.tvSubtitulo;
		int textPaddingInPx;
		int vPaddingInPx;

		// A null item leaves the recycled holder showing whatever its previous item set.
		if (anuncio != null) {

			// Paddings are raw pixel values passed to setPadding. Every bind resets them because
			// recycled holders keep the padding from their last item.
			textPaddingInPx = 8;
			vPaddingInPx = 4;
			tvTitulo.setPadding(textPaddingInPx, vPaddingInPx, 0, 0);
			vPaddingInPx = 0;
			textPaddingInPx = 8;
			tvSubtitulo.setPadding(textPaddingInPx, vPaddingInPx, 0, 8);

			// With the title hidden, the subtitle takes 8 px of top padding in place of 0, so the
			// text does not touch the banner.
			if (validString(anuncio.getTitulo())) {
				tvTitulo.setVisibility(View.VISIBLE);
				tvTitulo.setText(anuncio.getTitulo());
			} else {
				tvTitulo.setVisibility(View.GONE);
				vPaddingInPx = 8;
				tvSubtitulo.setPadding(8, vPaddingInPx, 0, 8);
			}

			// With the subtitle hidden, the title takes 8 px of bottom padding; if both are
			// missing, both views end up GONE.
			if (validString(anuncio.getSubtitulo())) {
				tvSubtitulo.setVisibility(View.VISIBLE);
				tvSubtitulo.setText(anuncio.getSubtitulo());
			} else {
				tvSubtitulo.setVisibility(View.GONE);
				vPaddingInPx = 4;
				tvTitulo.setPadding(8, vPaddingInPx, 0, 8);
			}

			// A banner still loading for the item the row showed before is cancelled, so it cannot
			// land on this one.
			Picasso.with(mContext).cancelRequest((Target) imgAnuncio.getTag());
			// Throws if getUrlImagen() returns null. When the URL is empty, the image is cleared,
			// and the colours from the previous item are left in place.
			if (!anuncio.getUrlImagen().isEmpty()) {
				try {

					// Kept in the view's tag so the target is not garbage collected while loading
					Target target = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

							// The bitmap has already been scaled to fit the banner size, and
							// FIT_XY stretches it to fill the view.
							imgAnuncio.setScaleType(ImageView.ScaleType.FIT_XY);
							imgAnuncio.setImageBitmap(bitmap);
							// Palette runs in the background and calls back later, so the strips
							// change colour after the image appears.
							Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
								public void onGenerated(Palette palette) {
									// Use generated instance

									Palette.Swatch textSwatch = palette.getMutedSwatch();
									if(textSwatch == null) {
										textSwatch = palette.getDarkMutedSwatch();
										if(textSwatch == null) {
											textSwatch = palette.getVibrantSwatch();
											if (textSwatch == null) {
												textSwatch = palette.getDarkVibrantSwatch();
												if(textSwatch == null) {
													return;
												}
											}
										}
									}

									// Both strips share the swatch colour as background; the title
									// uses the swatch's title text colour and the subtitle its
									// body text colour.
									int rgb = textSwatch.getRgb();
									int textColor = textSwatch.getTitleTextColor();
									int bodyColor = textSwatch.getBodyTextColor();

									tvTitulo.setBackgroundColor(rgb);
									tvSubtitulo.setBackgroundColor(rgb);

									tvTitulo.setTextColor(textColor);
									tvSubtitulo.setTextColor(bodyColor);
								}
							});
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {}
					};

					imgAnuncio.setTag(target);
					// getDimension returns pixels as a float, and the cast truncates, e.g. 180.75
					// becomes 180.
					int heightInPx = (int) mContext.getResources().getDimension(R.dimen.banner_height);
					int widthInPx = (int) mContext.getResources().getDimension(R.dimen.banner_width);
					// resize with centerInside scales the image to fit inside width × height while
					// keeping its aspect ratio.
					Picasso.with(mContext).load(anuncio.getUrlImagen())
							.resize(widthInPx, heightInPx).centerInside().into(target);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				imgAnuncio.setImageDrawable(null);
			}

		}
	}

	/**
	 * Only these exact values count as empty, so a string of two spaces passes.
	 */
	private boolean validString(String string) {
		return string != null && !string.isEmpty() && !string.equals(".") && !string.equals(" ");
	}

	@Override
	public int getItemCount() {
		return mAnuncios.size();
	}

	/**
	 * Does nothing unless there is an action text and an action code from 1 to 4.
	 */
	private void showActionDialog(Anuncio anuncio) {
		// Code 0 is rejected here, and a code outside 1–4 passes this check but fails the next
		// one, so no dialog opens.
		if (anuncio != null && anuncio.getTextoAccion() != null && !anuncio.getTextoAccion().isEmpty() &&
				anuncio.getCodigoAccion() != 0) {

			String registrationEmail = ApplicationData.getRegistrationEmail(mContext);
			// Being logged in means a non-empty stored registration email. It is read once, when
			// the dialog opens, and the button listener keeps that value.
			boolean isLoggedIn = registrationEmail != null && !registrationEmail.isEmpty();

			if (anuncio.getCodigoAccion() >= 1 && anuncio.getCodigoAccion() <= 4) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// Back presses and outside taps do not close the dialog, only its two buttons.
				builder.setCancelable(false);
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View mView = inflater.inflate(R.layout.dialog_anuncio, null);
				builder.setView(mView);

				// The views are looked up on the shown dialog, because its content view exists
				// only after show.
				final AlertDialog myDialog = builder.show();
				final CustomTextViewBold tvTitle = (CustomTextViewBold) myDialog.findViewById(R.id.tvTitle);
				final CustomTextViewBold tvBody = (CustomTextViewBold) myDialog.findViewById(R.id.tvBody);
				final CustomButton btOk = (CustomButton) myDialog.findViewById(R.id.btOk);
				final CustomButton btCancel = (CustomButton) myDialog.findViewById(R.id.btCancel);
				final ImageView imagenAnuncio = (ImageView) myDialog.findViewById(R.id.iv_anuncio);

				myDialog.show();

				String title = anuncio.getTitulo();
				String descripcion = anuncio.getDescripcion();
				String btnText = anuncio.getTextoAccion().toUpperCase();

				// A null image URL throws here, and an empty one hides the dialog's image.
				if (!anuncio.getUrlImagen().isEmpty()) {
					try {
						int heightInPx = (int) mContext.getResources().getDimension(R.dimen.banner_height);
						int widthInPx = (int) mContext.getResources().getDimension(R.dimen.banner_width);
						// If the download fails, nav_header is shown in its place.
						Picasso.with(mContext).load(anuncio.getUrlImagen()).resize(widthInPx, heightInPx)
								.error(R.drawable.nav_header).centerInside().into(imagenAnuncio);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					imagenAnuncio.setVisibility(View.GONE);
				}

				// Titles of 4 characters or fewer fall back to the generic string, e.g. "Cine"
				// gives the default and "Cines" is shown.
				if (title != null && !title.isEmpty()) {
					if(title.length() > 4) {
						tvTitle.setText(title);
					} else {
						tvTitle.setText(mContext.getResources().getString(R.string.anuncio));
					}
				} else {
					tvTitle.setText(mContext.getResources().getString(R.string.anuncio));
				}

				// A description of 4 characters or fewer hides the body view completely.
				if (descripcion != null && !descripcion.isEmpty()) {
					if(descripcion.length() > 4) {
						tvBody.setText(descripcion);
					} else {
						tvBody.setVisibility(View.GONE);
					}
				} else {
					tvBody.setVisibility(View.GONE);
				}

				// Only labels of 5 to 11 characters are kept, e.g. "VER" and "VER PELICULAS" (13)
				// both give the default accept text, while "COMPRAR" is used.
				if (btnText != null && !btnText.isEmpty()) {
					if(btnText.length() > 4 && btnText.length() < 12) {
						btOk.setText(btnText);
					} else {
						btOk.setText(mContext.getResources().getString(R.string.btn_pref_aceptar));
					}
				} else {
					btOk.setText(mContext.getResources().getString(R.string.btn_pref_aceptar));
				}

				btOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// 1. Películas en cartelera
						// 2. Próximos estrenos
						// 3. Calificar la app
						// 4. Cupones y promociones

						final int codigoAccion = anuncio.getCodigoAccion();

						switch (codigoAccion) {

							case 1: {
								if (isLoggedIn) {
									myDialog.dismiss();
									mMainActivity.changeTabToPeliculas();
								} else {
									// When logged out, the dialog is left open, and NEW_TASK with
									// CLEAR_TASK finishes the current task so that back does not
									// return to it.
									Intent i = new Intent(mContext, LoginActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									mContext.startActivity(i);
								}
								break;
							}
							case 2: {
								if (isLoggedIn) {
									myDialog.dismiss();
									mMainActivity.changeTabToEstrenos();
								} else {
									Intent i = new Intent(mContext, LoginActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									mContext.startActivity(i);
								}
								break;
							}
							case 3: {
								myDialog.dismiss();
								// Rating needs no login, and stopRateDialog keeps RateThisApp from
								// prompting again.
								mMainActivity.calificarAppSinDalogo();
								RateThisApp.stopRateDialog(mContext);
								break;
							}
							case 4: {
								if (isLoggedIn) {
									// The coupons screen opens on top of the current task, with no
									// flags.
									Intent i = new Intent(mContext, CuponesPromocionesActivity.class);
									myDialog.dismiss();
									mContext.startActivity(i);
								} else {
									Intent i = new Intent(mContext, LoginActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									mContext.startActivity(i);
								}
								break;
							}

							// Any other code only closes the dialog.
							default: {
								myDialog.dismiss();
							}
						}
					}
				});
				btCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						myDialog.dismiss();
					}
				});
			}
		}
	}
}
