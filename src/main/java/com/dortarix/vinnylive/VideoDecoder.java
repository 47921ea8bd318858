/*
 * Wraps an H.264 MediaCodec decoder that has no output surface, so decoded frames come back as
 * bytes. A caller runs init once and checks its code, then feeds encoded frames through Decode and
 * polls GetDecodeVideoFrame; these copy data in and out of the buffer arrays fetched at start.
 * close stops and releases the codec, and after that both calls return their failure values.
 * Width, height and color format start from the constructor and the default, and are replaced
 * whenever the codec reports a new output format.
 */
package com.dortarix.vinnylive;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * H.264 decoder over MediaCodec, used by LiveObs. The buffer arrays are used rather than the
 * per-index getters so that it runs from API 16.
 */
public class VideoDecoder {

	private static final String TAG = "VideoDecoder";
	private static final String MIME_TYPE = "video/avc";
	/**
	 * Each dequeue waits at most 10000 microseconds, which is 10 ms. A full or empty codec
	 * therefore makes the call return a failure instead of blocking.
	 */
	private static final long TIMEOUT_US = 10000;

	private int mWidth = 0;
	private int mHeight = 0;
	private MediaCodec mCodec = null;
	private ByteBuffer[] mInputBuffers = null;
	private ByteBuffer[] mOutputBuffers = null;
	/** Color format of the output; COLOR_FormatYUV420Planar until the codec reports its own. */
	private int mColorFormat = 19;
	/**
	 * Reused by every output dequeue, and read only right after the dequeue that filled it.
	 */
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

	public VideoDecoder(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Returns 0 when the decoder is created, configured and started, -1 when creation fails and
	 * -2 when configuring or starting fails.
	 */
	public int init() {
		try {
			mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
		} catch (Exception e) {
			LogManager.e(TAG, "createDecoderByType failed: " + e);
			return -1;
		}
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
			mCodec.configure(format, null, null, 0);
			mCodec.start();
			mInputBuffers = mCodec.getInputBuffers();
			mOutputBuffers = mCodec.getOutputBuffers();
		} catch (Exception e) {
			LogManager.e(TAG, "configure/start failed: " + e);
			// close releases the codec that was created, so a failed init leaves mCodec null and
			// later calls return false or -1.
			close();
			return -2;
		}
		return 0;
	}

	/**
	 * Queues one input buffer holding data, with ts as its presentation time. Returns false when
	 * no input buffer is free, the frame is larger than the buffer, or on error.
	 */
	public boolean Decode(byte[] data, long ts) {
		if (mCodec == null || data == null) {
			return false;
		}
		try {
			int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
			if (index < 0) {
				return false;
			}
			ByteBuffer buffer = mInputBuffers[index];
			buffer.clear();
			if (data.length > buffer.capacity()) {
				// Hand the buffer back empty, so it is not lost to the codec.
				mCodec.queueInputBuffer(index, 0, 0, ts, 0);
				return false;
			}
			buffer.put(data);
			mCodec.queueInputBuffer(index, 0, data.length, ts, 0);
			return true;
		} catch (Exception e) {
			LogManager.e(TAG, "Decode failed: " + e);
			return false;
		}
	}

	/**
	 * Copies one decoded frame into info and releases its buffer. Returns the buffer index, or a
	 * negative value when no frame is ready or on error.
	 */
	public int GetDecodeVideoFrame(LiveObs.DecodeVideoInfo info) {
		if (mCodec == null || info == null) {
			return -1;
		}
		try {
			int index = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
			if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				mOutputBuffers = mCodec.getOutputBuffers();
				// Buffer and format changes also return -1, so the caller simply polls again.
				return -1;
			}
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat format = mCodec.getOutputFormat();
				if (format.containsKey(MediaFormat.KEY_WIDTH)) mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
				if (format.containsKey(MediaFormat.KEY_HEIGHT)) mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
				if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) mColorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
				LogManager.i(TAG, "output format changed: " + format);
				return -1;
			}
			if (index < 0) {
				return -1;
			}
			ByteBuffer buffer = mOutputBuffers[index];
			int size = mBufferInfo.size;
			// The array is reused when its length already matches the frame and replaced
			// otherwise. A caller that keeps it across calls sees it overwritten when the sizes
			// match.
			if (info.data == null || info.data.length != size) {
				info.data = new byte[size];
			}
			// Reading from offset to offset + size takes only the valid frame bytes. For example,
			// offset 0 and size 460800 cover a 640x480 YUV420 frame.
			buffer.position(mBufferInfo.offset);
			buffer.limit(mBufferInfo.offset + size);
			buffer.get(info.data, 0, size);
			info.width = mWidth;
			info.height = mHeight;
			info.mediaFormat = mColorFormat;
			info.size = size;
			info.ts = mBufferInfo.presentationTimeUs;
			// The buffer goes back to the codec only after the copy, with render false because
			// there is no surface.
			mCodec.releaseOutputBuffer(index, false);
			return index;
		} catch (Exception e) {
			LogManager.e(TAG, "GetDecodeVideoFrame failed: " + e);
			return -1;
		}
	}

	public void close() {
		if (mCodec == null) {
			return;
		}
		try {
			mCodec.stop();
		} catch (Exception e) {
			LogManager.e(TAG, "stop failed: " + e);
		} finally {
			// release runs even when stop throws, and clearing the fields makes a second close
			// return at once.
			mCodec.release();
			mCodec = null;
			mInputBuffers = null;
			mOutputBuffers = null;
		}
	}
}
