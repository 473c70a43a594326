package com.ixvalio.antecipadosdk.Utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public class ANColor {
	private ANColor() {}

	/**
	 * Aplica uma cor a partir do ID do resource a um drawable
	 * @param context Contexto
	 * @param iconResId ID do drawable que receberá a cor
	 * @param colorResId ID do resource que representa a cor
	 * @return Drawable após modificarmos o icone
	 */
	public static Drawable changeColorIconRes(Context context, @DrawableRes int iconResId, @ColorRes int colorResId ) {
		// API 23+ resolves the colour against the context theme; older versions use the theme-less
		// overload.
		int colorId;

		//noinspection deprecation
		colorId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
				context.getResources().getColor(colorResId, context.getTheme()) :
				context.getResources().getColor(colorResId);

		return changeColorIcon(context, iconResId, colorId);
	}


	/**
	 * Aplica uma cor a um drawable carregado ponderando versões do SO
	 * @param context Contexto para carregar o drawable
	 * @param resId ID do drawable que receberá a cor
	 * @param color Cor que será aplicada (-1 mantém o drawable sem alteração)
	 * @return Drawable após modificarmos o icone
	 */
	public static Drawable changeColorIcon( Context context, @DrawableRes int resId, int color ) {
		// API 21+ loads the drawable with the context theme.
		Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
				context.getResources().getDrawable(resId, context.getTheme()):
				context.getResources().getDrawable(resId);

		return changeColorIcon(drawable, color);
	}

	/**
	 * Aplica uma cor a um drawable
	 * @param drawable Drawable que receberá a cor
	 * @param color Cor que será aplicada (-1 mantém o drawable sem alteração)
	 * @return Drawable após modificarmos o icone
	 */
	private static Drawable changeColorIcon(Drawable drawable, int color ) {
		// Modifica o icone criando um override para todas as chamadas ao icone desse resource
		if (color != -1) {
			// SRC_IN replaces the drawable's colours and keeps its alpha shape. -1 is the same int
			// as 0xFFFFFFFF, so opaque white is treated as "no tint".
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}

		return drawable;
	}
}
