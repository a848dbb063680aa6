/*
 * Captures microphone audio as 16-bit mono PCM on a background thread, encodes each block to AAC
 * and appends the result to the file opened by the constructor. startRecording raises the flag and
 * starts a thread on run. stopRecording lowers it, so the loop ends and run stops and releases the
 * recorder, uninitializes the encoder and closes the file. Sample rates are tried in order until
 * one starts.
 */
package com.brirobex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.sinaapp.bashell.VoAACEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 提供 AAC 格式录音功能
 * 使用 VoAACEncoder 编码
 */
public class AacRecorder implements Runnable {
    /**
     * Written by the caller's thread and read by the recording loop; volatile so the loop sees
     * stopRecording.
     */
    private volatile boolean isRecording = false;
    private double mAmplitude = 0;
    private AudioRecord audioRecord;
    private FileOutputStream fout;
    private static int[] sampleRates = {16000, 44100, 22050, 11025, 8000, 4000};

    public AacRecorder(String audioSavePath) {
        try {
            fout = new FileOutputStream(audioSavePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void startRecording() {
        isRecording = true;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void stopRecording() {
        isRecording = false;
    }

    @Override
    public void run() {
        if (fout == null) {
            return;
        }
        VoAACEncoder encoder = new VoAACEncoder();
        byte[] buffer = new byte[2048];

        // 依次尝试采样率，直到录音启动成功
        for (int i = 0; i < sampleRates.length; i++) {
            try {
                encoder.Init(sampleRates[i], 32000, (short) 1, (short) 1);
                int bufferSize = AudioRecord.getMinBufferSize(sampleRates[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

                // getMinBufferSize returns a negative error code for an unsupported rate, which
                // this floor also replaces, so the recorder always gets room for one full read.
                if (bufferSize < 2048) {
                    bufferSize = 2048;
                }

                audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.MIC, sampleRates[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                audioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // Stops at the first rate that starts; if every rate fails, nothing is recorded and the
            // recorder is released below.
            break;
        }
        // When every rate fails, audioRecord can still hold the last object that never started, so
        // its state is checked and not just null.
        boolean started = audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;

        while (started && isRecording) {

            int bufferReadResult = audioRecord.read(buffer, 0, 2048);
            byte[] outArray = encoder.Enc(buffer);
            if (bufferReadResult > 0) {
                System.out.println("ret:" + outArray.length);
                try {
                    fout.write(outArray);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (bufferReadResult > 0) {
                double sum = 0;
                long pow = 0;
                for (int i = 0; i < buffer.length; i++) {
                    pow = buffer[i] * buffer[i];
                    sum += pow;
                }

                // Mean of the squared signed byte values, in decibels: if every byte is 10 in a
                // full 2048-byte read, the sum is 204800, the mean 100 and the level 20.
                mAmplitude = 10 * Math.log10((double) sum / bufferReadResult);
            }
        }
        if (started) {
            audioRecord.stop();
        }
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;
        encoder.Uninit();
        try {
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
