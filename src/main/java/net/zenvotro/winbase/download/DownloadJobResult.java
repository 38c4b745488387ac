/*
 * Per-chunk result holder whose single buffer is allocated once and filled again for every chunk.
 */
package net.zenvotro.winbase.download;

/**
 * What a runnable hands back per chunk: code 0 data (validDataLen bytes of the buffer, from
 * start), 1 and 2 network failures, 3 other failure. The buffer is reused for every chunk.
 */
public class DownloadJobResult {

    private final byte[] mBuffer;
    private int mRespCode;
    private long mStart;
    private int mValidDataLen;

    /**
     * The buffer size is fixed here, so validDataLen can never exceed bufferSize.
     */
    public DownloadJobResult(int bufferSize) {
        mBuffer = new byte[bufferSize];
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public int getRespCode() {
        return mRespCode;
    }

    public void setRespCode(int respCode) {
        mRespCode = respCode;
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public int getValidDataLen() {
        return mValidDataLen;
    }

    public void setValidDataLen(int validDataLen) {
        mValidDataLen = validDataLen;
    }
}
