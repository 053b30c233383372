package poster;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The image shown over the player until the video plays.
 */
public class Poster extends ImageView {

    public Poster(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void load(String url) {
        Glide.with(getContext()).load(url).into(this);
    }
}
