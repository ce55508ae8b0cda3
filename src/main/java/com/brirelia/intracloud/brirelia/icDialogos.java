/*
 * Static helpers that give the user feedback: modal dialogs with an Aceptar button, short or long
 * toasts, and snackbars with 20 sp text. The snackbars come in plain, blue notification, red error
 * and top-anchored variants. A notification sound with vibration serves failed scans. None of the
 * helpers keep state, and every call builds and shows a new dialog, toast or snackbar.
 */
package com.brirelia.intracloud.brirelia;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class icDialogos {

    public static void showInformacion(Context ctx, String Texto) {

        //Creamos dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(Texto);
        // A null listener makes the button simply dismiss the dialog.
        builder.setPositiveButton("Aceptar", null);
        builder.show();
    }

    public static void showInformacion(Context ctx, String Texto, String Titulo) {

        //Creamos dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(Titulo);
        builder.setMessage(Texto);
        builder.setPositiveButton("Aceptar", null);
        builder.show();
    }

    public static void showToast(Context cts, String Texto) {

        Toast.makeText(cts, Texto, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLargo(Context cts, String Texto) {

        Toast.makeText(cts, Texto, Toast.LENGTH_LONG).show();
    }

    public static void showSnackBar(View view, String Texto) {

        Snackbar oSnackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_SHORT);
        // R.id.snackbar_text resolves to the Material library's message TextView inside the
        // snackbar view.
        TextView snackBarText = (TextView) oSnackbar.getView().findViewById(R.id.snackbar_text);
        snackBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        oSnackbar.show();

    }

    public static void showSnackBarLargo(View view, String Texto) {

        Snackbar oSnackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_LONG);
        TextView snackBarText = (TextView) oSnackbar.getView().findViewById(R.id.snackbar_text);
        snackBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        oSnackbar.show();

    }

    public static void showSnackBarNotificar(View view, String Texto) {

        Snackbar oSnackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_SHORT);
        View oView = oSnackbar.getView();
        // The colour applies to the whole snackbar view, replacing its default background.
        oView.setBackgroundColor(Color.parseColor("#41acf4"));
        TextView tv = (TextView) oView.findViewById(R.id.snackbar_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        oSnackbar.show();
    }

    public static void showSnackBarError(View view, String Texto) {

        Snackbar oSnackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_LONG);
        View oView = oSnackbar.getView();
        oView.setBackgroundColor(Color.parseColor("#f44141"));
        TextView tv = (TextView) oView.findViewById(R.id.snackbar_text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        oSnackbar.show();
    }

    public static void showSnackBarLargoTOP(View view, String Texto) {

        Snackbar oSnackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_LONG);

        View snackbarView = oSnackbar.getView();

        // Mostramos el snackbar en la parte superior
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        // Setting the params again makes the view pick up the changed gravity.
        snackbarView.setLayoutParams(params);

        TextView snackBarText = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        snackBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        oSnackbar.show();
    }

    public static void showSnackBarErrorTOP(View view, String Texto) {

        Snackbar oSnackbar = Snackbar.make(view, Texto, Snackbar.LENGTH_LONG);

        View snackbarView = oSnackbar.getView();

        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params);

        // Same top placement as showSnackBarLargoTOP, plus the red error background.
        snackbarView.setBackgroundColor(Color.parseColor("#f44141"));
        TextView snackBarText = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        snackBarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        oSnackbar.show();
    }

    public static void playRingTone(Context ctx) {
        // Any failure, such as no ringtone being available, is printed and swallowed so the caller
        // continues.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(ctx, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void playRingToneVibrate(Context ctx) {
        playRingTone(ctx);
        //Vibramos el teléfono
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on durations in milliseconds: no initial delay, then
        // three 500 ms pulses separated by 200 ms pauses, about 1.9 s in total.
        long[] pattern = {0, 500, 200, 500, 200, 500};
        // A repeat index of -1 plays the pattern once without repeating.
        v.vibrate(pattern, -1);
    }

}
