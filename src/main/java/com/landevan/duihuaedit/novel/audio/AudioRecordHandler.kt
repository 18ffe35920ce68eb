/*
 * Runs on its own thread: the owner sets isRecording to true, starts the Runnable and clears the
 * flag to stop it. The loop keeps 16-bit mono PCM at 8000 Hz in memory and ends at the 60th
 * second. The recorder is released in finally even if reading throws. Afterwards the buffer is
 * written as WAV only when path is not null.
 */
package com.landevan.duihuaedit.novel.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.landevan.duihuaedit.novel.NovelEditActivity
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Records from the microphone while isRecording, into a WAV file at path. Tells
 * NovelEditActivity.uiHandler: 3 the volume, 5 each second elapsed, 4 when 60 s are reached.
 */
class AudioRecordHandler(private val path: String?) : Runnable {
    @Volatile
    var isRecording = false

    /** whole seconds recorded */
    @Volatile
    var duration = 0

    override fun run() {
        // At least 2048 bytes even if the device minimum is lower, so one read returns up to 1024
        // samples.
        val bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 2048)
        val recorder = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
        val pcm = ByteArrayOutputStream()
        val buffer = ByteArray(bufferSize)
        val start = System.currentTimeMillis()
        var lastVolume = 0L
        try {
            recorder.startRecording()
            while (isRecording) {
                val read = recorder.read(buffer, 0, buffer.size)
                // Caps the stored PCM at 60 × 8000 × 2 = 960000 bytes, the size of 60 s of audio;
                // the cap is checked before each write.
                if (read > 0 && pcm.size() < MAX_SECONDS * SAMPLE_RATE * 2) {
                    pcm.write(buffer, 0, read)
                }
                val now = System.currentTimeMillis()
                if (read > 0 && now - lastVolume >= 100) {
                    lastVolume = now
                    post(3, maxAmplitude(buffer, read))
                }
                // Seconds come from wall-clock time, not from bytes read. For example, 2500 ms
                // elapsed gives 2, which is posted once, when it first differs from duration.
                val seconds = ((now - start) / 1000).toInt()
                if (seconds != duration) {
                    duration = seconds
                    post(5, seconds)
                }
                if (seconds >= MAX_SECONDS) {
                    break
                }
            }
            recorder.stop()
        } finally {
            recorder.release()
        }
        if (path != null) {
            writeWav(path, pcm.toByteArray())
        }
        // 4 goes out once the file is written: the activity uploads it at once
        if (duration >= MAX_SECONDS) post(4, duration)
    }

    private fun post(what: Int, value: Int) {
        NovelEditActivity.uiHandler.obtainMessage(what, value).sendToTarget()
    }

    private fun maxAmplitude(data: ByteArray, length: Int): Int {
        var max = 0
        var i = 0
        while (i + 1 < length) {
            // Reads a little-endian 16-bit sample: the low byte unsigned, the high byte
            // sign-extended. Bytes 0x00, 0x80 give -32768, so the maximum returned can reach
            // 32768.
            val sample = (data[i].toInt() and 0xff) or (data[i + 1].toInt() shl 8)
            max = Math.max(max, Math.abs(sample))
            i += 2
        }
        return max
    }

    private fun writeWav(path: String, data: ByteArray) {
        // Writes a 44-byte PCM WAV header: format 1, one channel, 8000 Hz, byte rate 16000, block
        // align 2, 16 bits. For 32000 data bytes the RIFF size is 32036.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(data.size)
        FileOutputStream(path).use {
            it.write(header.array())
            it.write(data)
        }
    }

    companion object {
        private const val SAMPLE_RATE = 8000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val MAX_SECONDS = 60
    }
}
