package com.valterix.alarmdetector.sound.recording;

import android.media.UnsupportedSchemeException;

import com.valterix.alarmdetector.storage.config.RecordingConfig;
import com.musicg.wave.Wave;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * This class is designed so the user can convert a file sound to the audio format to be converted to a wave file.
 *
 */
public class SoundConverter 
{
	private File inFile;
	private RecordingConfig config;

	public SoundConverter(File file, RecordingConfig config) {
		this.inFile = file;
		this.config = config;
	}
	
	/**
	 * This function is used to convert the file to the selected audio format
	 * @return Wave This returns the wave result of the conversion
	 * @throws IOException Thrown if there is a file/input/output failure
	 * @throws ConversionNotSupportedException Thrown if the input format cannot be converted to the configured format
	 * @throws UnsupportedAudioFileException Thrown if the audio file format is not supported for the conversion being done
	 */
	public Wave Convert()
	throws UnsupportedSchemeException, IOException, ConversionNotSupportedException,
	UnsupportedAudioFileException
	{
		AudioInputStream inFileAIS = null;
		AudioInputStream outputAIS = null;
		AudioFormat outAudioFormat = this.config.GetAudioFormat();
		AudioFormat inAudioFormat;
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		
		//create wave object
		Wave res;
		
		try {
			//determine input and output audio format
			inFileAIS = AudioSystem.getAudioInputStream(inFile);
			inAudioFormat = inFileAIS.getFormat();
			
			// A file already in the configured format is loaded straight from its path without
			// conversion. The finally block still closes inFileAIS on this early return.
			if(inAudioFormat.matches(outAudioFormat)){
				res = new Wave(inFile.getAbsolutePath());
				return res;
			}
			
			// AudioSystem takes the target format first and the source format second.
			if(!AudioSystem.isConversionSupported(outAudioFormat, inAudioFormat)){
				throw new ConversionNotSupportedException();
			}
			
			outputAIS = AudioSystem.getAudioInputStream(outAudioFormat, inFileAIS);
			
			// The converted audio is written as a WAVE file so Wave can parse its header. It is
			// then read back into memory and the temp file is deleted.
			File temp = File.createTempFile("tempConvert" + inFile.getName(), ".tmp");
			AudioSystem.write(outputAIS, AudioFileFormat.Type.WAVE, temp);
			
			byte[] soundBytes = ReadFileToByteArray(temp);
			temp.delete();
			
			res = new Wave(new ByteArrayInputStream(soundBytes));

		} catch (UnsupportedAudioFileException e) {
            throw e;
		}  catch (IOException	e) {
            throw e;
		}
		finally {
			// Streams are closed on every path. A failure while closing is ignored, so it cannot
			// replace an exception already thrown.
			try{
				if(inFileAIS != null) inFileAIS.close();
				if(outputAIS != null) outputAIS.close();
				if(byteOutput != null) byteOutput.close();
			}catch (IOException	e){
				// close failures are ignored
			}
		}
		return res;
	}
	
	/**
	 * This is an inner class. Other classes refer to it as
	 * SoundConverter.ConversionNotSupportedException.
	 */
	public class ConversionNotSupportedException extends Exception{
		
		private static final long serialVersionUID = 1L;
	}
	
	private byte[] ReadFileToByteArray(File file) throws IOException{
		// The buffer is sized from the file length and filled by a single read call.
		byte[] res = new byte[(int) file.length()];
		FileInputStream in = null;
		try{
			in = new FileInputStream(file);
			in.read(res);
		} catch (IOException e){
			throw e;
		} finally {
			if(in != null){
				try{
					in.close();
				}catch (IOException e){
					// close failures are ignored
				}
			}
		}
		return res;
	}
}
