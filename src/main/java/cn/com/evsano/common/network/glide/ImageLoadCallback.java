package cn.com.evsano.common.network.glide;

/**
 * Marks a view that loads images; the loader itself comes from HostActivity.getImageLoader().
 */
public interface ImageLoadCallback {
}
