/*
 * Turns a rectangular region of a spectrum image into sound. Each column of the region becomes one
 * tone of fixed length, and each row becomes a sinusoid whose pixel level sets its amplitude. The
 * Swing frame holds sliders for tone duration, attack, reference row, frequency base and gain.
 * Play or Save builds a SynthThread that reads columns from the JCSpectrum and renders 16-bit
 * stereo PCM in addSpectrum, sending it to a SourceDataLine or into a WAVE file. A Timer moves a
 * marker on the spectrum to the tone being heard. Synthesis arrays live on the outer frame and are
 * shared with the thread.
 */
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Syntetize an audio score from spectrum.
 * Parameters are selected through a frame oriented user interface
 */
public class Synth extends JFrame {

	/**
	 * Buffer of generated sound
	 */
	byte[] sound;

	/**
	 * Spectrum frequencies
	 */
	double[] omega;

	/**
	 * Spectrum initial phase
	 */
	double[] phi;

	/**
	 * Current spectrum amplitudes
	 */
	double[] amp;

	/**
	 * Last amplitudes
	 */
	double[] ampLast;

	/**
	 * Increment of amplitude in attack
	 */
	double[] ampAttack;

	/**
	 * Frames (one sample per channel) in one tone, for example 22050 * 0.1 = 2205.
	 */
	int nFramesPerTone;

	int nSampleFrequency = 22050;

	/**
	 * Tone length in seconds; the slider stores milliseconds / 1000 and never lets it drop below
	 * 0.001.
	 */
	double fToneDuration = 0.1f;
	JSlider jToneDuration;	

	/**
	 * Share of each tone spent ramping from the previous amplitudes to the new ones.
	 */
	double fAttackFraction = 0.1f;
	JSlider jAttackFraction;

	/**
	 * Row index that sounds at exactly 440 Hz; may be negative, so that every row then lies above
	 * 440 Hz.
	 */
	int nAChannel;
	JSlider jAChannel;

	/**
	 * Rows per octave, used as a divisor in initFreq, so the slider keeps it at least 1.
	 */
	int nBase;
	JSlider jBase;

	/**
	 * Percentage of the roughly 32000 full scale reached when every row is at the maximum level.
	 */
	int nGain;
	JSlider jGain;

	String spectrumFileName;

	int nFramesAttack;
	
	int nSampleSizeBits = 16;
	
	int nChannels = 2;

	/**
	 * Bytes per frame: 2 bytes per 16-bit sample times 2 channels = 4, which is the stride
	 * addSpectrum writes.
	 */
	int nFrameSize = 2 * nChannels;
	
	int nFrameRate = nSampleFrequency;

	boolean bBigEndian = false;
	
	/**
	 * Region height, i.e. how many sinusoids sum into each sample.
	 */
	int nFreq;
	
	int nTones;
	
	int nMinAmp;
	
	int nMaxAmp;
	
	int nFrames;

	/**
	 * Output line buffer size counted in tones, here 20 tones of audio.
	 */
	int nToneBuffer = 20;

	/**
	 * Used to stop playing
	 */
	boolean playContinue;	

	JCSpectrum spectrum;

	@Override
	public void finalize() {
		spectrum = null;
	}

	SynthThread synthThread;

	/**
	 * Renders a region on its own thread, writing to either the speaker line or a WAVE file
	 * depending on the constructor used. While it runs it keeps the spectrum marker updated.
	 */
	public class SynthThread implements Runnable {

		Thread thread;
		SourceDataLine lineLine;
		RandomAccessFile fileLine;
		AudioFormat format;
		Rectangle roi;
		DataLine.Info info;
		Timer timer;
 	
		/**
		 * Places the spectrum marker at the column of the tone currently being played or written.
		 */
		class updateSpectrumLine extends TimerTask {
			public void run() {
				spectrum.setSpectrumLine(roi.x + getPlayingSpectrum()); }
		}

		/**
		 * Sizes everything from the current slider values and must run before info is built,
		 * because info needs format. With 0.1 s and 10%, this gives 2205 frames per tone, 220
		 * attack frames and a sound buffer of 8820 bytes.
		 */
		public void initSynthThread(Rectangle region, int min, int max) {
			thread = new Thread(this,"SynthThread");
			roi = region;
			lineLine = null;
			fileLine = null;
			nTones = region.width;
			nFreq = region.height;
			nMinAmp = min;
			nMaxAmp = max;
			nFramesPerTone = (int) (nSampleFrequency * fToneDuration);
			nFramesAttack = (int) (nFramesPerTone * fAttackFraction);
			sound = new byte[nFramesPerTone * nFrameSize];
			format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 
												  nSampleFrequency,
												  nSampleSizeBits,
												  nChannels,
												  nFrameSize,
												  nFrameRate,
												  bBigEndian);
			initOmega();
			initPhi();
			initAmp();
		}

		/**
		 * Cancels the marker updates and sends -1 to the spectrum to remove the marker.
		 */
		public void stopTimer() {
			timer.cancel();
			timer = null;
			spectrum.setSpectrumLine(-1);
		}

		public void stop() {
			thread.interrupt();
			stopTimer();
			close();
			System.out.println("In stop");
		}

		public boolean isAlive() {
			return(thread.isAlive());
		}

		/**
		 * Does not interrupt the thread; it clears the flag that run checks between tones, so
		 * output stops after the current tone.
		 */
		public void interrupt() {
			playContinue = false;
		}

		/**
		 * Opens the speaker line with room for nToneBuffer tones. If opening fails, lineLine stays
		 * null, and addSpectrum still renders but writes nowhere.
		 */
		public void initOutLine() {
			if (!AudioSystem.isLineSupported(info))
				System.out.println("Line Error");
			try {
				lineLine = (SourceDataLine) AudioSystem.getLine(info);
				lineLine.open(format, nFramesPerTone * nFrameSize * nToneBuffer);
				lineLine.start();
			} catch (LineUnavailableException ex) {
				System.out.println("Line not available");
				lineLine = null;
				JOptionPane.showMessageDialog(Synth.this, "Line not available: " + ex);
			}
		}

		/**
		 * Writes a WAVE file through AudioSystem.write from a stream over an opened
		 * TargetDataLine. It then reopens the same file for random access, so that addSpectrum can
		 * append raw samples after the header.
		 */
		public void initFileLine(String fileName) {
			if (!AudioSystem.isLineSupported(info)) {
				System.out.println("Line Error");
			}
			TargetDataLine tdl = null;
			try {
				tdl = (TargetDataLine) AudioSystem.getLine(info);
				tdl.open(format);
				AudioInputStream ais = new AudioInputStream(tdl);
				File fileOut = new File(fileName);
				AudioSystem.write(ais,AudioFileFormat.Type.WAVE,fileOut);
				tdl.close();
				fileLine = new RandomAccessFile(fileName,"rw");
				// 44 is the end of the canonical WAVE header; its size fields are patched in
				// fileLineClose.
				fileLine.seek(44);
			} catch (Exception ex) {
				System.out.println("Troubles opening write line"+ex);
				ex.printStackTrace();
				if (tdl != null) tdl.close();
				JOptionPane.showMessageDialog(Synth.this, "Cannot save "+fileName+": "+ex);
			}
		}

		/**
		 * Renders one tone from one column of levels, then advances phases and keeps the
		 * amplitudes for the next ramp. Worked gain: with nGain 50, levels 0 to 255 and 100 rows,
		 * fGain = 16000 / (255 * 100) ≈ 0.627. A row at 255 then has amplitude 160, and all rows
		 * at full level sum to at most 16000.
		 */
		public void addSpectrum(byte levels[]) {
			int i;
			int frame;
			int byteIndex;
			int intTotAmp;
			int level;
			double totAmp;
			double fGain = (nGain * 32000.0 / 100.0) / ((double) (nMaxAmp - nMinAmp) * nFreq);

			// Recomputed for every tone, so changes to the base and reference row sliders take
			// effect during playback; gain is likewise read every tone.
			initOmega();
			for (i=0;i<nFreq;i++) {
				// Masking reads the byte as unsigned 0..255. The level is clipped to the maximum
				// and shifted by the minimum, and anything at or below the minimum is silent.
				level = levels[i] & 0xff;
				if (level > nMaxAmp) level = nMaxAmp;
				level = level - nMinAmp;
				amp[i] = (level <= 0) ? 0.0 : fGain * level;
			}
			// Per-frame step chosen so that ampLast reaches amp after nFramesAttack frames. If
			// nFramesAttack is 0, double division gives an infinite or NaN step, but the attack
			// branch is then never taken.
			for (i=0;i<nFreq;i++) { ampAttack[i] = (amp[i]-ampLast[i])/nFramesAttack; }
			byteIndex = 0;
			for (frame=0;frame<nFramesPerTone;frame++) {
				totAmp = 0.0;
				if (frame < nFramesAttack) {
					for (i=0;i<nFreq;i++) totAmp += (ampLast[i]+frame*ampAttack[i])*Math.sin(omega[i]*frame+phi[i]);
				}
				else {
					for (i=0;i<nFreq;i++) totAmp += amp[i]*Math.sin(omega[i]*frame+phi[i]);
				}
				// overflow detection
				intTotAmp = (totAmp >= 32767) ? 32767 : (int) totAmp; 
				// Low byte first, matching the little-endian format built with bBigEndian false.
				sound[byteIndex+0] = (byte) (intTotAmp & 0xFF);  /* Least Significant  8 bits of the sample */
				sound[byteIndex+1] = (byte) ((intTotAmp >>> 8) & 0xFF); /* Most Significant 8 bits of the sample */
				sound[byteIndex+2] = sound[byteIndex+0];  /* Right channel repeats the left one */
				sound[byteIndex+3] = sound[byteIndex+1];
				byteIndex = byteIndex + nFrameSize;
			}
			// SourceDataLine.write blocks while the line buffer is full, which paces run to
			// playback speed.
			if (lineLine != null) lineLine.write(sound,0,byteIndex);
			if (fileLine != null) {
				try { fileLine.write(sound,0,byteIndex); }
				catch (Exception e) { e.printStackTrace(); }
			}
			for (i=0;i<nFreq;i++) {
				// Carries each sinusoid's phase forward to where this tone ended, so the next tone
				// continues the wave without a jump. With phase 0 and omega 0.1254, the next tone
				// starts at 0.1254 * 2205.
				phi[i] = omega[i]*nFramesPerTone+phi[i];
			}
			// Kept as the starting point of the next tone's attack ramp.
			for (i=0;i<nFreq;i++) { ampLast[i] = amp[i]; }
		}

		public void lineLineClose() {
			// drain waits until the buffered audio has been played, so the last tones are heard
			// before the line closes.
			lineLine.drain();
			lineLine.stop();
			lineLine.close();
			lineLine = null;
		}

		/**
		 * Example: ten 8820-byte tones give a file of 88244 bytes, a RIFF size of 88236 and a data
		 * size of 88200.
		 */
		public void fileLineClose() {
			try {
				long fileLen = fileLine.length();
				long dataLen = fileLen - 44;
				// Offset 4 is the RIFF size field, the file length less its 8-byte header, and offset
				// 40 the data chunk size of the 44-byte header.
				fileLine.seek(4);
				writeLSBInt(fileLine,(int) (fileLen - 8));
				fileLine.seek(40);
				writeLSBInt(fileLine,(int) dataLen);
				fileLine.close();
				fileLine = null;
			} catch (Exception e) { e.printStackTrace(); }
		}

		public void close() {
			if (fileLine != null) fileLineClose();
			if (lineLine != null) lineLineClose();
		}

		/**
		 * Counts finished tones. For a file, it divides bytes written by bytes per tone. For the
		 * line, it divides frames played by frames per tone, e.g. 4410 / 2205 = 2. The line value
		 * wins if both exist.
		 */
		public int getPlayingSpectrum() {
			int offset;
			offset = 0;
			// Read once, since run may close and clear the lines while the timer calls this.
			RandomAccessFile fileLine = this.fileLine;
			SourceDataLine lineLine = this.lineLine;
			if (fileLine != null) {
				try { offset = (int) (fileLine.getFilePointer() / (nFramesPerTone * nFrameSize)); }
				catch (Exception e) { System.out.println("Problem in writing file"+e); }
			}
			if (lineLine != null) {
				offset = lineLine.getFramePosition() / nFramesPerTone;
			}
			return(offset);
		}


		/**
		 * Renders one tone per region column, fetching roi.height levels starting at row roi.y. It
		 * stops early once interrupt clears playContinue, then closes outputs and the timer.
		 */
		public void run() {
			int i;
			
			System.out.println("start run");
			playContinue = true;
			for(i=0;(i<roi.width) && (playContinue);i++) {
				addSpectrum(spectrum.getSpectrum(roi.x+i,roi.y,roi.height)); }
			close();
			stopTimer();
			System.out.println("End of start");
		}

		/**
		 * Writes the int least significant byte first, as WAVE headers require: 0x01020304 becomes
		 * 04 03 02 01.
		 */
		public void writeLSBInt(RandomAccessFile file, int value) {
			byte i1 = (byte) ((value >> 24) & 0xff);
			byte i2 = (byte) ((value >> 16) & 0xff);
			byte i3 = (byte) ((value >> 8) & 0xff);
			byte i4 = (byte) ((value >> 0) & 0xff);
			try {
					file.writeByte(i4);
					file.writeByte(i3);
					file.writeByte(i2);
					file.writeByte(i1);
				} catch (Exception e) { e.printStackTrace(); }
		}
	
		/**
		 * Playback constructor; all state is set before thread.start, so run sees complete fields.
		 * Play time is tones times tone duration, e.g. 300 columns * 0.1 s = 30 s.
		 */
		public SynthThread(Rectangle region, int min, int max) {
			initSynthThread(region, min, max);
			info = new DataLine.Info(SourceDataLine.class, format);
			initOutLine();
			System.out.println("Playtime: "+((int) (nTones * fToneDuration))+"s");
			// The timer is set before the thread starts, since run stops it when it ends.
			timer = new Timer();
			timer.schedule(new updateSpectrumLine(),0,(long) (fToneDuration * 1000)); 
			thread.start();
		}
	
		/**
		 * Save constructor; here info describes a TargetDataLine, which initFileLine uses to write
		 * the initial WAVE file.
		 */
		public SynthThread(Rectangle region, int min, int max, String fileName) {
			initSynthThread(region, min, max);
			info = new DataLine.Info(TargetDataLine.class, format);
			initFileLine(fileName);
			System.out.println("Playtime: "+((int) (nTones * fToneDuration))+"s");
			timer = new Timer();
			timer.schedule(new updateSpectrumLine(),0,(long) (fToneDuration * 1000)); 
			thread.start();
		}
	}

	/**
	 * Builds the parameter frame; it stays hidden until openDialog. Each slider listener writes
	 * straight into the field it controls.
	 */
	public Synth() {
		nGain = 50;
		nBase = 7;
		setTitle("RAPP Syntesizer");

		JLabel lToneDuration = new JLabel("Tone Duration = ");
		JLabel lToneDuration_unit = new JLabel("ms");
		final JLabel lToneDuration_value =
			new JLabel(Integer.toString((int) (fToneDuration*1000)));
	    jToneDuration = new JSlider(JSlider.HORIZONTAL,0,1000,(int) (fToneDuration * 1000));
	    jToneDuration.setMajorTickSpacing(200);
	    jToneDuration.setMinorTickSpacing(50);
	    jToneDuration.setPaintTicks(true);
	    jToneDuration.setPaintLabels(true);
	    jToneDuration.setSize(100,10);
	    jToneDuration.setBorder(BorderFactory.createEmptyBorder(0,0,3,0));
	    jToneDuration.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent ae) {
				int value = jToneDuration.getValue();
				// A value of 0 is forced to 1 ms so a tone always spans some frames (22 at 22050
				// Hz).
				if (value == 0) value = 1;
				fToneDuration = value / 1000.0;
				lToneDuration_value.setText(Integer.toString(value));
				lToneDuration_value.validate();
	        }
	    });
		JPanel pToneDuration_label = new JPanel();
		pToneDuration_label.setLayout(new BoxLayout(pToneDuration_label, BoxLayout.X_AXIS));
		pToneDuration_label.add(lToneDuration);
		pToneDuration_label.add(lToneDuration_value);
		pToneDuration_label.add(lToneDuration_unit);
		JPanel pToneDuration = new JPanel();
		pToneDuration.setAlignmentX(0.5f);
		pToneDuration.setLayout(new BoxLayout(pToneDuration, BoxLayout.Y_AXIS));
		pToneDuration.add(pToneDuration_label);
		pToneDuration.add(jToneDuration);
	    
		JLabel lAttackFraction = new JLabel("Attack = ");
		final JLabel lAttackFraction_value = new JLabel(Integer.toString((int) (fAttackFraction * 100)));
		JLabel lAttackFraction_unit = new JLabel("%");
		jAttackFraction = new JSlider(JSlider.HORIZONTAL,0,100,(int) (fAttackFraction * 100));
	    jAttackFraction.setMajorTickSpacing(20);
	    jAttackFraction.setMinorTickSpacing(5);
	    jAttackFraction.setPaintTicks(true);
	    jAttackFraction.setPaintLabels(true);
	    jAttackFraction.setSize(100,10);
	    jAttackFraction.setBorder(BorderFactory.createEmptyBorder(0,0,3,0));
	    jAttackFraction.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent ae) {
				int value = jAttackFraction.getValue();
				// A value of 0 is forced to 1%, matching the tone duration rule.
				if (value == 0) value = 1;
				fAttackFraction = value / 100.0;
				lAttackFraction_value.setText(Integer.toString(value));
				lAttackFraction_value.validate();
	        }
	    });
		JPanel pAttackFraction_label = new JPanel();
		pAttackFraction_label.setAlignmentX(0.5f);
		pAttackFraction_label.setLayout(new BoxLayout(pAttackFraction_label, BoxLayout.X_AXIS));
		pAttackFraction_label.add(lAttackFraction);
		pAttackFraction_label.add(lAttackFraction_value);
		pAttackFraction_label.add(lAttackFraction_unit);
		JPanel pAttackFraction = new JPanel();
		pAttackFraction.setAlignmentX(0.5f);
		pAttackFraction.setLayout(new BoxLayout(pAttackFraction, BoxLayout.Y_AXIS));
		pAttackFraction.add(pAttackFraction_label);
		pAttackFraction.add(jAttackFraction);
	    

		JLabel lAChannel = new JLabel("A is on channel ");
		final JLabel lAChannel_value = new JLabel(Integer.toString(nAChannel));
		jAChannel = new JSlider(JSlider.HORIZONTAL,-20,20,nAChannel);
	    jAChannel.setMajorTickSpacing(10);
	    jAChannel.setMinorTickSpacing(2);
	    jAChannel.setPaintTicks(true);
	    jAChannel.setPaintLabels(true);
	    jAChannel.setSize(100,10);
	    jAChannel.setBorder(BorderFactory.createEmptyBorder(0,0,3,0));
	    jAChannel.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent ae) {
	            nAChannel = jAChannel.getValue();
				lAChannel_value.setText(Integer.toString(nAChannel));
	        }
	    });
		JPanel pAChannel_label = new JPanel();
		pAChannel_label.setLayout(new BoxLayout(pAChannel_label, BoxLayout.X_AXIS));
		pAChannel_label.add(lAChannel);
		pAChannel_label.add(lAChannel_value);
		JPanel pAChannel = new JPanel();
		pAChannel.setLayout(new BoxLayout(pAChannel, BoxLayout.Y_AXIS));
		pAChannel.add(pAChannel_label);
		pAChannel.add(jAChannel);

		JLabel lBase = new JLabel("Frequency Base = ");
		final JLabel lBase_value = new JLabel(Integer.toString(nBase));
		jBase = new JSlider(JSlider.HORIZONTAL,0,20,nBase);
	    jBase.setMajorTickSpacing(5);
	    jBase.setMinorTickSpacing(1);
	    jBase.setPaintTicks(true);
	    jBase.setPaintLabels(true);
	    jBase.setSize(100,10);
	    jBase.setBorder(BorderFactory.createEmptyBorder(0,0,3,0));
	    jBase.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent ae) {
	            nBase = jBase.getValue();
            	// 0 is replaced by 1 because initFreq divides by the base.
            	if (nBase == 0)  nBase = 1;
				lBase_value.setText(Integer.toString(nBase));
				lBase_value.validate();
	        }
	    });
		JPanel pBase_label = new JPanel();
		pBase_label.setLayout(new BoxLayout(pBase_label, BoxLayout.X_AXIS));
		pBase_label.add(lBase);
		pBase_label.add(lBase_value);
		JPanel pBase = new JPanel();
		pBase.setLayout(new BoxLayout(pBase, BoxLayout.Y_AXIS));
		pBase.add(pBase_label);
		pBase.add(jBase);
	    
		JLabel lGain = new JLabel("Gain = ");
		final JLabel lGain_value = new JLabel(Integer.toString(nGain));
		final JLabel lGain_unit = new JLabel("%");
		jGain = new JSlider(JSlider.HORIZONTAL,0,100,nGain);
	    jGain.setMajorTickSpacing(20);
	    jGain.setMinorTickSpacing(5);
	    jGain.setPaintTicks(true);
	    jGain.setPaintLabels(true);
	    jGain.setSize(100,10);
	    jGain.setBorder(BorderFactory.createEmptyBorder(0,0,3,0));
	    jGain.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent ae) {
	            nGain = jGain.getValue();
				lGain_value.setText(Integer.toString(nGain));
				lGain_value.validate();
	        }
	    });
		JPanel pGain_label = new JPanel();
		pGain_label.setLayout(new BoxLayout(pGain_label, BoxLayout.X_AXIS));
		pGain_label.add(lGain);
		pGain_label.add(lGain_value);
		pGain_label.add(lGain_unit);
		JPanel pGain = new JPanel();
		pGain.setLayout(new BoxLayout(pGain, BoxLayout.Y_AXIS));
		pGain.add(pGain_label);
		pGain.add(jGain);

		JButton playButton = new JButton("Play");
		playButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent ae) {
				// Ignored without a spectrum or while a previous render is still running.
				if (spectrum == null) return;
				if (synthThread != null)
					if (synthThread.isAlive()) return;
				play();
			}
		});
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent ae) {
				if (spectrum == null) return;
				if (synthThread != null)
					if (synthThread.isAlive()) return;
				FileDialog fd = new FileDialog(Synth.this,"Save Audio File ...",FileDialog.SAVE);
				fd.show();
				// getFile returns null when the dialog is cancelled.
				if (fd.getFile() == null) return;
				String fileName = fd.getDirectory()+fd.getFile();
				save(fileName);
				spectrumFileName = fileName;
			}
		});
		JButton stopButton = new JButton("Stop");
		stopButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent ae) {
				if (spectrum == null) return;
				if (synthThread != null) { 
					synthThread.interrupt();
					// Busy-waits on the event thread until run has finished the current tone and
					// drained the line, so the window is unresponsive meanwhile.
					while (synthThread.isAlive()) {}
					}
			}
		});
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent ae) {
				if (spectrum == null) return;
				// Only hides the frame; the Synth object and its settings stay in place for
				// openDialog.
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.add(playButton);
		buttons.add(saveButton);
		buttons.add(stopButton);
		buttons.add(closeButton);

		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.add(pToneDuration);
		contentPane.add(pAttackFraction);
		contentPane.add(pAChannel);
		contentPane.add(pBase);
		contentPane.add(pGain);
		contentPane.add(buttons);

		setContentPane(contentPane);
		pack();
		setVisible(false);
		addWindowListener(new WindowAdapter() {
	        	public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});

	}

	/**
	 * Must be called before the buttons do anything, since every action returns while spectrum is
	 * null.
	 */
	public void setSpectrum(JCSpectrum s) { spectrum = s; }	

	public void openDialog() {
		setVisible(true);
	}

	/**
	 * Spaces rows exponentially: freq = 440 * 2^((i - nAChannel) / nBase). With nBase 7 and
	 * nAChannel 0, row 0 is 440 Hz, row 7 is 880 Hz and row 14 is 1760 Hz.
	 */
	public double[] initFreq() {
		int i;
		double dBase = nBase;
		double freq[] = new double[nFreq];
		for(i=0;i<nFreq;i++) { freq[i] = 440.0*Math.exp(Math.log(2.0)*(i-nAChannel)/dBase); }
		return(freq);
	}

	/**
	 * Starts row i at phase i radians, so the rows do not all begin at zero together.
	 */
	public void initPhi() {
		int i;
		phi = new double[nFreq];
		for(i=0;i<nFreq;i++) { phi[i] = i; }
	}

	/**
	 * Resets all amplitudes to zero, so the first tone ramps up from silence.
	 */
	public void initAmp() {
		int i;
		amp = new double[nFreq];
		ampLast = new double[nFreq];
		ampAttack = new double[nFreq];
		for(i=0;i<nFreq;i++) { amp[i] = 0; ampLast[i] = 0; ampAttack[i] = 0; }
	}

	/**
	 * Converts Hz to radians per sample: 440 Hz at 22050 Hz gives 2π * 440 / 22050 ≈ 0.1254.
	 */
	public void initOmega() {
		int i;
		double sampleFreq = nSampleFrequency;
		omega = initFreq();
		for(i=0;i<nFreq;i++) { omega[i] = (omega[i]*2.0*Math.PI)/sampleFreq; }
	}

	/**
	 * Starts a file render of the current region; a negative roi.y returns without starting.
	 */
	public void save(String fileName) {
		if (spectrum == null) return;
		Rectangle roi = spectrum.getRoi();
		if (roi.y < 0) return;
		int minColor = spectrum.getMinColorValue();
		int maxColor = spectrum.getMaxColorValue();
		synthThread = new SynthThread(roi,minColor,maxColor,fileName);
	}

	/**
	 * Same as save but plays to the speaker line.
	 */
	public void play() {
		if (spectrum == null) return;
		Rectangle roi = spectrum.getRoi();
		if (roi.y < 0) return;
		int minColor = spectrum.getMinColorValue();
		int maxColor = spectrum.getMaxColorValue();
		synthThread = new SynthThread(roi,minColor,maxColor);
	}	
}
