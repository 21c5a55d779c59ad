/*
 * Fixed recording format of 16-bit signed little-endian mono PCM at 44100 Hz, exposed through
 * getters, through a javax.sound AudioFormat, and through a musicg WaveHeader sized for a given
 * amount of audio.
 */
package com.valterix.alarmdetector.storage.config;

import com.musicg.wave.WaveHeader;

import javax.sound.sampled.AudioFormat;

public class RecordingConfig
{
	//Sound Recording Defaults
	private static final long subChunk1Size = 16;
	private static final int format = 1;
	private static final int channels = 1;
	private static final int bitsPerSample = 16;
	private static final long sampleRate = 44100;
	/**
	 * 2 * 1 * 44100 = 88200 bytes per second, and blockAlign 2 is the bytes per mono 16-bit frame.
	 */
	private static final long byteRate = 2 * 1 *sampleRate; //bytes per sample * channels * sample rate
	private static final int blockAlign = 2;
	
	
	private static final boolean signed = true;
	private static final boolean bigEndian = false;
	public long getSubChunk1Size() {
		return subChunk1Size;
	}


	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public int getFormat() {
		return format;
	}

	public int getChannels() {
		return channels;
	}

	public long getSampleRate() {
		return sampleRate;
	}

	public long getByteRate() {
		return byteRate;
	}

	public int getBlockAlign() {
		return blockAlign;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	public AudioFormat GetAudioFormat ()
	{
		// Channels and signedness are literals here, so changing the channels or signed constants
		// does not change this format.
		AudioFormat format = new AudioFormat(RecordingConfig.sampleRate, RecordingConfig.bitsPerSample, 1, true, bigEndian);
		return format;
	}
	public WaveHeader GetWaveHeader (long totalAudioLen)
	{
		// Doubling treats totalAudioLen as a count of 16-bit samples: 44100 samples give 88200
		// data bytes and a chunkSize of 88236, the 36 being the PCM WAV header bytes counted
		// before the data.
		long subChunk2Size = 1L *totalAudioLen*2L;
		long chunkSize = 36L + subChunk2Size;
		
		WaveHeader header = new WaveHeader();
		header.setChunkSize(chunkSize);
		header.setSubChunk1Size(subChunk1Size);
		header.setAudioFormat(format);
		header.setChannels(channels);
		header.setSampleRate((int) sampleRate);
		header.setByteRate(byteRate);
		header.setBlockAlign(blockAlign);
		header.setBitsPerSample(bitsPerSample);
		header.setSubChunk2Size(subChunk2Size);
		return header;
	}

}
