/*
 * Shows a centered progress spinner as a grid item that starts loading another page of the grid
 * when it is populated. setPageInfo must be called first with the owning grid and a page number.
 * populate then asks that grid to load the feed for that page, and does nothing if no grid was
 * set. The spinner takes its tint from the config holder's grid progress-bar color.
 */
package tv.accedo.one.dynamicui.components.containers.gridview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.ext.ContextUtils;

import component.ComponentView;

import tv.accedo.one.core.databinding.BindingContext;

import grid.GridColors;
import grid.GridContract;

import app.gridview.OneGridView;

import config.ConfigHolder;

/**
 * Grid itemView responsible for displaying the loading view for grid paging.
 */
public final class OneGridLoader
  extends FrameLayout
  implements GridContract.Loadable,
             ComponentView {

    private final ProgressBar progressBar;

    /**
     * Stays null until setPageInfo is called, and populate does nothing while it is null.
     */
    private OneGridView parentGridView;

    private int page;

    public OneGridLoader(Context context) {
        this(context, null, 0);
    }

    public OneGridLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneGridLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progressBar = new ProgressBar(context);
        this.page = 1;
        // The item fills the row width at a fixed height of 200 dp, and the spinner is centered
        // inside it.
        setLayoutParams(new FrameLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          ContextUtils.dpToPx(context, 200)
        ));
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
          LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        addView(progressBar, layoutParams);
    }

    public final void setPageInfo(OneGridView oneGridView, int page) {
        this.parentGridView = oneGridView;
        this.page = page;
    }

    @Override
    public void applyBindingContext() {
    }

    @Override
    public void populate() {
        // The field is copied to a local first, so the null check and the call use the same
        // reference.
        OneGridView view = parentGridView;
        if (view != null) {
            view.loadFeed(page, true);
        }
    }

    @Override
    public Object setBindingContext(BindingContext bindingContext, Continuation<? super Unit> continuation) {
        // The binding context is ignored, and Unit is returned at once without suspending.
        return Unit.INSTANCE;
    }

    @Override
    public void setConfigHolder(ConfigHolder configHolder) {
        // Colors the spinning indicator with the grid progress-bar color from the config.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(configHolder.getColor(GridColors.PROGRESS_BAR)));
    }
}
