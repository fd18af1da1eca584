/*
 * Picks a camera preview size for a surface of the given width and height, swapping the two when
 * portrait so they are compared against the camera's width and height. One method sorts a copy of
 * the supported sizes and keeps the smallest one covering the surface, falling back to the
 * largest. The other prefers sizes whose aspect ratio is within 0.1 of the surface's, then the
 * closest height. Both return an entry of the caller's list.
 */
package org.opencv.android;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeUtil {

    /**
     * 全屏显示与相机最相近的分辩率
     */
    public static Camera.Size getFullScreenCloselySize(boolean isPortrait, int surfaceWidth, int surfaceHeight, List<Camera.Size> previewSizes){

        //按宽高降序排序，后面遍历时最后一个满足条件的即为不小于传入宽高的最小尺寸
        List<Camera.Size> descSupportedSizes = new ArrayList<>(previewSizes);
        // Sorts by width, then height, descending, so the loop below overwrites finalSize with
        // each fitting entry and ends on the smallest fitting one; for example 1920x1080,
        // 1280x720, 640x480 stay in that order.
        Collections.sort(descSupportedSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2)
            {
                int num = o2.width - o1.width;
                if(num == 0){
                    num = o2.height - o1.height;
                }
                return num;
            }
        });

        printSupportSize(descSupportedSizes);

        //取list的第一个对象
        Camera.Size finalSize = previewSizes.get(0);
        int calcWidth=Integer.MAX_VALUE;
        int calcHeight=Integer.MAX_VALUE;
        int reqTmpWidth;
        int reqTmpHeight;

        // 当屏幕为垂直的时候需要把宽高值进行调换
        if (isPortrait) {
            reqTmpWidth = surfaceHeight;
            reqTmpHeight = surfaceWidth;

        } else {
            reqTmpWidth = surfaceWidth;
            reqTmpHeight = surfaceHeight;
        }

        //取最小值
        for(Camera.Size size : descSupportedSizes){

            // Example: a portrait 720x1280 surface requires 1280x720; both 1920x1080 and 1280x720
            // fit, and 1280x720 is kept last.
            if(size.width >= reqTmpWidth && size.height >= reqTmpHeight) {
                calcWidth = size.width;
                calcHeight = size.height;
                finalSize = size;
            }
        }

        // When no size fits, calcWidth stays at MAX_VALUE, so the first, largest sorted size is
        // used.
        if(calcWidth == Integer.MAX_VALUE || (calcHeight == Integer.MAX_VALUE && descSupportedSizes.size() >0)){
            calcWidth = descSupportedSizes.get(0).width;
            calcHeight = descSupportedSizes.get(0).height;
            finalSize = descSupportedSizes.get(0);
        }
        // The returned object is one of the caller's entries, left as it is. An empty list throws
        // at get(0) before this.

        Log.d("OpenCV","calcWidth:"+ calcWidth+" calcHeight:"+calcHeight);

        return finalSize;
    }

    public static Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight,
                                                List<Camera.Size> preSizeList) {

        int ReqTmpWidth;
        int ReqTmpHeight;
        // 当屏幕为垂直的时候需要把宽高值进行调换
        if(isPortrait) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        }else{
            ReqTmpWidth= surfaceWidth;
            ReqTmpHeight=surfaceHeight;
        }

        // 得到与传入的宽高比最接近的size
        final double ASPECT_TOLERANCE = 0.1;
        // Example: a landscape 1280x720 target has ratio 1.778; 640x480 (1.333) is skipped, while
        // 1920x1080 and 1280x720 pass and 1280x720 wins with height difference 0.
        double targetRatio = (double) ReqTmpWidth / ReqTmpHeight;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = ReqTmpHeight;
        for (Camera.Size size : preSizeList) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Strict less-than keeps the earliest of sizes with equal height difference.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // When no size is within tolerance, the search repeats ignoring ratio and breaks height
        // ties by the closer width; an empty list returns null.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : preSizeList) {
                if (Math.abs(size.height - targetHeight) < minDiff){
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }else if(Math.abs(size.height - targetHeight) == minDiff){
                    if (Math.abs(size.width - ReqTmpWidth) < Math.abs(optimalSize.width - ReqTmpWidth)) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
        }
        return optimalSize;
    }

    /**
     * Logs each size's width and height under the tag OpenCV.
     */
    private static void printSupportSize(List<Camera.Size> previewSizes) {
        //打印支持的previewSizes
        for(Camera.Size size : previewSizes){
            Log.d("OpenCV","宽:" + size.width+"高:"+size.height);
        }
    }

}
