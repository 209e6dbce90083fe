/*
 * Wraps another InputStream and passes bytes through unchanged, counting them and reporting
 * progress to an UpdateListener after each read. Both read methods share the running count. When
 * the expected total is negative, every call, including end of stream, reports -1 for count, total
 * and ratio.
 */
package com.lantania.zt.util.AppUpdate;

import java.io.IOException;
import java.io.InputStream;

class DownloadStream extends InputStream {

    private InputStream stream;
    private UpdateListener callBack;
    /**
     * Expected byte count given by the caller; a negative value means the size is unknown.
     */
    private long total;
    /**
     * 已经下载的文件大小
     */
    private long totalRead;

    DownloadStream(InputStream stream, UpdateListener callBack, long total) {
        this.callBack = callBack;
        this.stream = stream;
        this.total = total;
    }

    @Override
    public int read() throws IOException {
        int read = stream.read();
        if (total < 0) {
            //总大小未知时，进度均回调-1
            callBack.progress(-1, -1, -1);
            return read;
        }
        // A negative result is end of stream, so nothing is counted or reported then.
        if (read >= 0) {
            totalRead += 1;
            // Ratio is bytes so far over total, e.g. 512 of 1024 gives 0.5f.
            callBack.progress(totalRead, total, 1f * totalRead / total);
        }
        return read;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int read = stream.read(b, off, len);
        if (total < 0) {
            //总大小未知时，进度均回调-1
            callBack.progress(-1, -1, -1);
            return read;
        }
        if (read >= 0) {
            // Adds the number of bytes this call read, which may be fewer than len.
            totalRead += read;
            callBack.progress(totalRead, total, 1f * totalRead / total);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped stream as well, so closing this wrapper is enough.
        super.close();
        if (stream != null) {
            stream.close();
        }
    }
}
