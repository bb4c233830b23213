/*
 * Builds and shows the app's full-screen, title-less modal dialogs: several two-button prompts, an
 * app details sheet and a language picker. Every method follows the same sequence: create a Dialog
 * with the Dialog_2 style, drop the title, inflate a layout, stretch the window to fill the
 * screen, then look up views by id, attach click handlers and call show. Callers pass
 * View.OnClickListener callbacks, any of which may be null. Most buttons forward the click first
 * and then dismiss. The details sheet and the language picker are stored in the shared static
 * alertDialog, which each of those two calls overwrites.
 */
package utils;

import Adaptors.AppPermissionAdaptor;
import Adaptors.LanguageAdaptor;

import AppDelegate.AppDelegate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

import model.LanguageModel;

import uninstall.apps.uninstaller.R;

public class AlertBoxes {
    /**
     * Holds the dialog most recently built by showingDefaultAlert or showlanguageAlert. It is null
     * until the first such call, and a later call replaces it without dismissing the earlier
     * dialog.
     */
    public static Dialog alertDialog;


    /**
     * Shows the caller's message in titleTxt with two buttons, laterTxt and nowTxt. Each button
     * runs its listener if one is given and then dismisses the dialog. Because the dialog is
     * cancelable, the back key closes it without running either listener.
     */
    public static void showDeleteAlert(Context ctx, String message, final View.OnClickListener laterClickListener, final View.OnClickListener nowClickListener) {
        final Dialog dialog = new Dialog(ctx, R.style.Dialog_2);
        // requestWindowFeature has to run before setContentView; asking for a window feature after
        // content is added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_app_alert);
        // Setting the layout after setContentView makes the dialog fill the screen instead of
        // wrapping its content.
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        TextView deleteTxt = dialog.findViewById(R.id.titleTxt);
        deleteTxt.setText(message);
        TextView laterBUt = dialog.findViewById(R.id.laterTxt);
        laterBUt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so it still sees the dialog on screen; with a
                // null listener the button only closes the dialog.
                if (laterClickListener != null)
                    laterClickListener.onClick(view);
                dialog.dismiss();
            }
        });

        TextView nowBtn = dialog.findViewById(R.id.nowTxt);
        nowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nowClickListener != null)
                    nowClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Works like showDeleteAlert with stayTxt and leaveTxt, but takes no message, so all of the
     * wording comes from the exit_alert layout.
     */
    public static void showExitAlert(Context ctx, final View.OnClickListener stayClickListener, final View.OnClickListener leaveClickListener) {
        final Dialog dialog = new Dialog(ctx, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_alert);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        TextView stayBUt = dialog.findViewById(R.id.stayTxt);
        stayBUt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stayClickListener != null)
                    stayClickListener.onClick(view);
                dialog.dismiss();
            }
        });

        TextView leaveBtn = dialog.findViewById(R.id.leaveTxt);
        leaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leaveClickListener != null)
                    leaveClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Has three exits. downLoadNowRel and notNowRel forward to their listeners and then dismiss.
     * closeImgBtn dismisses without calling either listener, so a close looks the same to the
     * caller as a back-key cancel.
     */
    public static void showPremiumVersionAlert(Context ctx, final View.OnClickListener notNowClickListener, final View.OnClickListener downloadClickListener) {
        final Dialog dialog = new Dialog(ctx, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.get_premium_version_alert);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        ImageButton closeImg = dialog.findViewById(R.id.closeImgBtn);
        RelativeLayout notNowRel = dialog.findViewById(R.id.notNowRel);
        RelativeLayout downLoadNowRel = dialog.findViewById(R.id.downLoadNowRel);
        downLoadNowRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadClickListener != null)
                    downloadClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        notNowRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notNowClickListener != null)
                    notNowClickListener.onClick(view);
                dialog.dismiss();
            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only rateNotNowRel and closeImgBtn dismiss the dialog here. rateNowRel forwards the click
     * and leaves the dialog on screen.
     */
    public static void showRateNowAlert(Context ctx, final View.OnClickListener rateNotNowClickListener, final View.OnClickListener rateNowClickListener) {
        final Dialog dialog = new Dialog(ctx, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        ImageButton closeImg = dialog.findViewById(R.id.closeImgBtn);
        final RelativeLayout rateNowRel = dialog.findViewById(R.id.rateNowRel);
        RelativeLayout rateNotNowRel = dialog.findViewById(R.id.rateNotNowRel);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // No dismiss follows this callback, so the dialog stays shown after a rate-now tap until
        // the user closes it.
        rateNowRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateNowClickListener != null)
                    rateNowClickListener.onClick(view);
            }
        });

        rateNotNowRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateNotNowClickListener != null)
                    rateNotNowClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Wires laterTxt and nowTxt from memory_low_alert exactly as showDeleteAlert does, but sets no
     * text, so the layout supplies every label.
     */
    public static void showSingleButtonAlert(Context ctx, final View.OnClickListener laterClickListener, final View.OnClickListener nowClickListener) {
        final Dialog dialog = new Dialog(ctx, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.memory_low_alert);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        TextView laterBUt = dialog.findViewById(R.id.laterTxt);
        laterBUt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (laterClickListener != null)
                    laterClickListener.onClick(view);
                dialog.dismiss();
            }
        });

        TextView nowBtn = dialog.findViewById(R.id.nowTxt);
        nowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nowClickListener != null)
                    nowClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the uninstall_alert sheet with one app's details and wires six actions. Settings,
     * share, review, open and uninstall only forward to their listeners and leave the dialog
     * shown. The close button is the only one that also dismisses. reviewClickListener, openApp,
     * uninstallClickListener and closeButtonClickListener are captured by the inner classes
     * without the final modifier, so they must stay effectively final.
     */
    public static void showingDefaultAlert(Context ctx, String appName, String version, long date, long appSize, Bitmap appimg, List<String> appPermissonsList, final View.OnClickListener settingClickListener, View.OnClickListener reviewClickListener, View.OnClickListener openApp, View.OnClickListener uninstallClickListener, final View.OnClickListener shareClickListener, View.OnClickListener closeButtonClickListener) {
        alertDialog = new Dialog(ctx, R.style.Dialog_2);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.uninstall_alert);
        alertDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        alertDialog.setCancelable(true);

        TextView appNameTxt = alertDialog.findViewById(R.id.appNameTxt);
        appNameTxt.setText(appName);

        TextView appVersionTxt = alertDialog.findViewById(R.id.versionTxt);
        // The label resource and the value are joined with one space; for example, a label of
        // "Version" and a version of "2.1" show "Version 2.1".
        appVersionTxt.setText(ctx.getResources().getString(R.string.version) + " " + version);

        TextView appDateTxt = alertDialog.findViewById(R.id.installedDateTxt);
        // date goes straight to AppDelegate.convertMillisToDate, and the field shows whatever
        // string that call returns.
        appDateTxt.setText(AppDelegate.convertMillisToDate(date));

        TextView appSizeTxt = alertDialog.findViewById(R.id.sizeTxt);
        // Text is built as label, then " : ", then appSize passed unchanged to
        // AppDelegate.humanReadableByteCount.
        appSizeTxt.setText(ctx.getResources().getString(R.string.size) + " : " + AppDelegate.humanReadableByteCount(appSize));

        ImageView appImg = alertDialog.findViewById(R.id.appImg);
        appImg.setImageBitmap(appimg);

        ImageButton appSettingImg = alertDialog.findViewById(R.id.settingImg);
        appSettingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only forwards the click; the sheet stays open afterwards.
                if (settingClickListener != null) {
                    settingClickListener.onClick(view);
                }


            }
        });

        ImageView shareImg = alertDialog.findViewById(R.id.ShareImg);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (shareClickListener != null) {
                    shareClickListener.onClick(view);
                }
            }
        });

        RelativeLayout reviewAppRel = alertDialog.findViewById(R.id.reviewRel);
        reviewAppRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reviewClickListener != null) {
                    reviewClickListener.onClick(view);
                }
            }
        });


        RelativeLayout openAppLin = alertDialog.findViewById(R.id.openAppLin);
        openAppLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (openApp != null) {
                    openApp.onClick(view);
                }


            }
        });

        RelativeLayout unistallRel = alertDialog.findViewById(R.id.uninstallRel);
        unistallRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uninstallClickListener != null) {
                    uninstallClickListener.onClick(view);
                }


            }
        });

        ImageButton closeAlert = alertDialog.findViewById(R.id.closeImg);
        closeAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(v);
                }
                // Runs after the callback and dismisses whatever dialog alertDialog references at
                // the moment of the click.
                alertDialog.dismiss();
            }
        });

        RecyclerView permissionitems = alertDialog.findViewById(R.id.pointRv);

        // LinearLayoutManager lays items out vertically by default; a RecyclerView without a
        // layout manager shows nothing.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        permissionitems.setLayoutManager(linearLayoutManager);
        // With a null list no adapter is attached, so the permissions area stays empty while the
        // rest of the sheet still shows.
        if (appPermissonsList != null) {
            AppPermissionAdaptor adaptor = new AppPermissionAdaptor(ctx, appPermissonsList);
            permissionitems.setAdapter(adaptor);
        }

        alertDialog.show();
    }

    /**
     * Lists languageList vertically in language_alert and passes clickListener to LanguageAdaptor,
     * which handles item taps. No code here dismisses this dialog; it remains reachable through
     * alertDialog until it is replaced or cancelled with the back key.
     */
    public static void showlanguageAlert(Context ctx, ArrayList<LanguageModel> languageList, RecyclerClickListener clickListener) {
        alertDialog = new Dialog(ctx, R.style.Dialog_2);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.language_alert);
        alertDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        alertDialog.setCancelable(true);

        RecyclerView languageRecycler = alertDialog.findViewById(R.id.languageRv);

        // Same vertical layout manager setup as the permissions list; it has to be set before the
        // adapter can place any rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        languageRecycler.setLayoutManager(linearLayoutManager);
        LanguageAdaptor adaptor = new LanguageAdaptor(ctx, languageList, clickListener);
        languageRecycler.setAdapter(adaptor);
        alertDialog.show();
    }
}
