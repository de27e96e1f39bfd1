/*
 * Builds a themed, app-styled dialog: the nested Builder only records title, message, button
 * labels, click listeners and an optional body view, and nothing is applied until create() is
 * called. create() inflates R.layout.dg_normal and recolors its background, title strip, confirm
 * button and a divider view for the theme code. It then sets the title, shows or hides each button
 * depending on whether its label was given, and fills the body with either the message or the
 * custom view. Setters can be called in any order and repeatedly; the last value wins because
 * create() reads the fields once at the end.
 */
package com.valdaria.localism.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.bean.NewLocalism;

/**
 * Plain Dialog subclass whose constructors pass straight to Dialog; create() uses the (context,
 * theme) form with R.style.Dialog.
 */
public class DeDailog extends Dialog {

    public DeDailog(Context context) {
        super(context);
    }

    protected DeDailog(Context context, boolean cancelable,
                       OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DeDailog(Context context, int theme) {
        super(context, theme);
    }


    //定义DIALOG 静态内部类

    public static class Builder {
        /**
         * Used by the int overloads to resolve string resources and by create() to build the
         * dialog and inflate its layout.
         */
        private Context context;
        private String message;
        private String title;
        /**
         * A null label tells create() to hide that button with GONE, so a dialog with neither
         * label set shows no buttons at all.
         */
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;


        /**
         * Receives the built dialog and BUTTON_POSITIVE; the negative listener below gets
         * BUTTON_NEGATIVE the same way.
         */
        private DialogInterface.OnClickListener
                positiveButtonClickListener;
        private DialogInterface.OnClickListener
                negativeButtonClickListener;

        /**
         * Compared in create() against the NewLocalism schema constants; any value that matches
         * none of them, including the 0 left by the one-argument constructor, leaves the layout's
         * own backgrounds in place.
         */
        private int theme;

        /**
         * Each array holds one entry per theme, and the index matches the switch in create(): 0
         * for the first case, 1 for the second, 2 for the third.
         */
        private int[] dlg_background = {R.drawable.dlg_background_gz, R.drawable.dlg_background, R.drawable.dlg_background_sb};
        private int[] dlg_title_bg = {R.drawable.dlg_title_bg_gz, R.drawable.dlg_title_bg, R.drawable.dlg_title_bg_sb};

        /**
         * 默认主题
         *
         * @param context
         */
        public Builder(Context context) {
            // theme stays 0 here, which takes the default branch of the switch in create().
            this.context = context;
        }

        /**
         * 自定义主题
         *
         * @param context
         * @param theme   1：广州。2：上海。3：陕西
         */
        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // Resolves the resource through the context and casts the CharSequence to String, the
            // same way as the other int overloads.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // Only used when message is null; if both are set, create() shows the message and
            // ignores this view.
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            // The listener may be null; create() then shows the labelled button but attaches no
            // click handler, so tapping it does nothing.
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom Dialog
         */
        public DeDailog create() {
            // instantiate the Dialog with the custom Theme
            final DeDailog dialog = new DeDailog(context, R.style.Dialog);
            // Inflated with no parent, so its size comes from the WRAP_CONTENT params passed when
            // the layout is attached to the dialog.
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.dg_normal, null);

            // Each case swaps the panel and title backgrounds from the arrays above and gives the
            // confirm button and the dg_normal_view_bg view one shared accent color. The cancel
            // button keeps the layout's styling.
            switch (theme) {
                case NewLocalism.SCHEMA_SHANXI_GZ://广州


                    layout.findViewById(R.id.dlg_background_theme).setBackgroundResource(dlg_background[0]);

                    layout.findViewById(R.id.dlg_title_bg_theme).setBackgroundResource(dlg_title_bg[0]);

                    layout.findViewById(R.id.dlg_confirm).setBackgroundResource(R.color.select_shanxi_gz_bg);

                    layout.findViewById(R.id.dg_normal_view_bg).setBackgroundResource(R.color.select_shanxi_gz_bg);
                    break;
                case NewLocalism.SCHEMA_SHANGHAI://上海

                    layout.findViewById(R.id.dlg_background_theme).setBackgroundResource(dlg_background[1]);

                    layout.findViewById(R.id.dlg_title_bg_theme).setBackgroundResource(dlg_title_bg[1]);

                    layout.findViewById(R.id.dlg_confirm).setBackgroundResource(R.color.select_shanghai_bg);

                    layout.findViewById(R.id.dg_normal_view_bg).setBackgroundResource(R.color.select_shanghai_bg);

                    break;
                case NewLocalism.SCHEMA_SHANXI_SB://陕西

                    layout.findViewById(R.id.dlg_background_theme).setBackgroundResource(dlg_background[2]);

                    layout.findViewById(R.id.dlg_title_bg_theme).setBackgroundResource(dlg_title_bg[2]);

                    layout.findViewById(R.id.dlg_confirm).setBackgroundResource(R.color.select_shanxi_sb_bg);

                    layout.findViewById(R.id.dg_normal_view_bg).setBackgroundResource(R.color.select_shanxi_sb_bg);
                    break;
                // Unmatched theme codes make no change to the layout.
                default:

                    break;
            }


            // add a custom view

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.dlg_title_text)).setText(title);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.dlg_confirm)).setText(positiveButtonText);


                // The wrapper only forwards the click to the stored listener; it does not dismiss
                // the dialog, so the listener must call dismiss itself if the dialog should close.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.dlg_confirm))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // GONE also removes the button's space from the row, so the other button can take
                // the width, depending on dg_normal's layout.
                layout.findViewById(R.id.dlg_confirm).setVisibility(View.GONE);

            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.dlg_cancel)).setText(negativeButtonText);


                // Mirrors the confirm-button wiring, passing BUTTON_NEGATIVE.
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.dlg_cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // Hidden the same way as the confirm button when no label was given.
                layout.findViewById(R.id.dlg_cancel).setVisibility(View.GONE);

            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.dlg_mess_text)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.llay_content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.llay_content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            // Tapping outside the dialog does not close it; cancelable is left at Dialog's
            // default, so the back key can still cancel it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

}
