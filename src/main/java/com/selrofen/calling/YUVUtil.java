/*
 * Works on frames laid out as a width*height luma plane followed by interleaved chroma at half
 * vertical resolution. centerCropAndSplit copies a centred crop into separate luma and chroma
 * arrays. convertNV21ToRGB turns the centred crop into packed 32-bit pixels and can also write a
 * vertically flipped copy. Both are static, share no state, and expect the caller to size the
 * output arrays.
 */
package com.selrofen.calling;

public class YUVUtil {
    public static void centerCropAndSplit(int width, int height, int cropWidth, int cropHeight, byte[] input, byte[] Y, byte[] U) {
        int leftBlackWidth = (width - cropWidth) / 2;
        int topBlackHeight = (height - cropHeight) / 2;
        int inputIndex = topBlackHeight * width + leftBlackWidth;
        int outputIndex = 0;
        // Rows start at inputIndex plus r*width and continue while below this bound. That covers
        // cropHeight rows when cropWidth is at least 2. Example: width 8, height 4, crop 4x2 gives
        // a start of 10 and a bound of 21, so rows start at 10 and 18.
        int topBlackEndIndex = inputIndex + (cropHeight * width) - (2 * leftBlackWidth) - 1;
        int columnIndex = 0;
        int uvOffset = width * height; // This is where UV data begins in the input array
        for (; inputIndex < topBlackEndIndex; inputIndex += width) {
            // Despite its name, this counts crop rows from 0, and each row is written at
            // row*cropWidth in Y.
            columnIndex = (inputIndex - (topBlackHeight * width + leftBlackWidth)) / width;
            outputIndex = columnIndex * cropWidth;
            System.arraycopy(input, inputIndex, Y, outputIndex, cropWidth);
            // Chroma is copied only on even crop rows, cropWidth bytes each, packed at
            // row*cropWidth/2. In the 8x4 example, row 0 reads from 32+1+6=39 into U[0]. U needs
            // cropWidth*ceil(cropHeight/2) bytes.
            if(columnIndex % 2 == 0) {
                System.arraycopy(input, uvOffset + 1 + (((inputIndex + leftBlackWidth) / 2)), U, (outputIndex / 2), cropWidth);
            }
        }
    }

    public static void convertNV21ToRGB(byte[] yuv, int width, int height, int cropWidth, int cropHeight, int[] rgb, int[] revRgb, boolean validPortrait) {
        final int frameSize = width * height;
        final int uvp = frameSize;
        int y1192, r, g, b, y, i = 0;
        int vr, vg, vb, ui;
        int u = 0 ,v = 0 , u0, v0;
        // cropRightOffset is the first column converted and cropLeftOffset is one past the last.
        // rgb is filled in row order with cropWidth*cropHeight pixels.
        int cropRightOffset = (width - cropWidth) / 2;
        int cropLeftOffset = cropRightOffset + cropWidth;
        int topOffset = (height - cropHeight) / 2;
        int bottomOffset = topOffset + cropHeight;
        for (int j = topOffset; j < bottomOffset; j++) {
            for (int k = cropRightOffset; k < cropLeftOffset; k++) {
                y = yuv[j*width+k];
                y = (y < 0) ? y + 255 : y;
                // Each chroma pair is shared by two neighbouring pixels
                if ((k & 1) == 0) {
                    // The interleaved pair for column k starts at the even index at or below k, in
                    // chroma row j/2. On even columns u and v are reloaded, and odd columns reuse
                    // them.
                    ui = (j>>1) * width + uvp + ((k>>1)<<1);
                    u0 = yuv[ui];
                    v0 = yuv[ui+1];
                    u0 = (u0 < 0) ? u0 + 127 : u0 - 128;
                    v0 = (v0 < 0) ? v0 + 127 : v0 - 128;
                    u = u0;
                    v = v0;
                }
                /* Generate output 32-bit RGB pixels */
                y1192 = y + (y >> 3) + (y >> 5) + (y >> 7);
                // Shift sums approximate fixed-point factors. y1192 is about 1.164*y, so 128 gives
                // 128+16+4+1=149. vr adds about 2.016*v, vg subtracts about 0.8125*u and 0.375*v,
                // and vb adds about 1.594*u.
                vr = (v << 1) + y1192 + (v >> 6);
                vg = y1192 - u + (u >> 3) + (u >> 4) - (v >> 1) + (v >> 3);
                vb = y1192 + u + (u >> 1) + (u >> 4) + (u >> 5);
                // Each channel is clamped to 0..255 so the shifts below cannot spill into a
                // neighbouring byte.
                if (vr < 0) vr = 0;
                else if(vr > 255) vr = 255;
                if (vg < 0) vg = 0;
                else if(vg > 255) vg = 255;
                if (vb < 0) vb = 0;
                else if(vb > 255) vb = 255;
                r = vr << 16;
                g = vg << 8;
                b = vb;
                // The pixel is packed with alpha 0xff on top, vr in bits 16-23, vg in bits 8-15
                // and vb in the low byte.
                rgb[i] = 0xff000000 + g + b + r;
                i++;
            }
        }
        // Flip bitmap image.
        if(validPortrait) {
            int index = 0;
            // Copies rgb to revRgb row by row in reverse order, keeping pixel order within each
            // row. With cropWidth 2 and six pixels, revRgb becomes
            // rgb[4],rgb[5],rgb[2],rgb[3],rgb[0],rgb[1]. This walks all of rgb.length, so revRgb
            // must be at least that long and rgb a multiple of cropWidth.
            int yend = rgb.length - cropWidth;
            while(index < rgb.length) {
                for(int indexstart = 0; indexstart < cropWidth; indexstart++) {
                    revRgb[index + indexstart] = rgb[yend + indexstart];
                }
                index += cropWidth;
                yend -= cropWidth;
            }
        }
    }
}
