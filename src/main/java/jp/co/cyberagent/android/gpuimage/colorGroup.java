package jp.co.cyberagent.android.gpuimage;

/**
 * A group of filters run one after another, each on the output of the one before; the base of
 * the document filter chain (colorFilter).
 */
public class colorGroup extends GPUImageFilterGroup {
}
