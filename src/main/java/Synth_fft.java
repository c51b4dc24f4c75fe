/*
 * Turns a rectangular region of a JCSpectrum image into sound, treating each column as one tone of
 * 2048 frames and each row as one frequency whose loudness comes from the pixel value. The frame
 * holds sliders for the row heard at 440 Hz, the rows per octave and the gain, plus Play, Save,
 * Stop and Close buttons; Play and Save each build a SynthThread that walks the region column by
 * column. For each column addSpectrum places random-phase amplitudes in FFT bins, runs
 * Fft.complexToComplex and writes 16-bit stereo PCM either to a SourceDataLine or after the header
 * of a WAVE file. SynthThread sets the outer sizes and buffers that the outer methods read, and a
 * Timer moves the spectrum's marker line to the tone being heard or written.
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

public class Synth_fft
    extends JFrame
{

   /**
    * Output of one tone: 4 bytes per frame, the same little-endian 16-bit sample for left and
    * right.
    */
   byte[] sound;
   /**
    * FFT bin index for each row, recomputed by initOmega from nBase and nAChannel.
    */
   int[] freqInd;
   double[] phi, amp, ampLast, ampAttack;
   /**
    * Sample rate in Hz; with 2048 frames per tone each tone lasts 2048 / 11025, about 0.186 s.
    */
   int nSampleFrequency = 11025;
   int nFramesPerTone;

   int nToneDuration = 4;
   double fToneDuration = 0.;
   JSlider jToneDuration;

   double fAttackFraction = 0.1f;
   JSlider jAttackFraction;

   /**
    * Row that sounds at 440 Hz.
    */
   int nAChannel = 0;
   JSlider jAChannel;

   /**
    * Rows per octave; initFreq divides by it, so the slider listener maps 0 to 1.
    */
   int nBase = 7;
   JSlider jBase;

   /**
    * Gain in percent, read by addSpectrum on every tone.
    */
   int nGain = 50;
   JSlider jGain;

   String spectrumFileName;

   int nFramesAttack;

   int nSampleSizeBits = 16;
   int nChannels = 2;
   /**
    * Bytes per frame: two channels of 16 bits.
    */
   int nFrameSize = 4;
   int nFrameRate = nSampleFrequency;
   boolean bBigEndian = false;
   int nFreq;
   int nTones;
   int nMinAmp, nMaxAmp;
   int nFrames;
   /**
    * Line buffer size in tones: 20 tones of 2048 frames of 4 bytes gives 163840 bytes.
    */
   int nToneBuffer = 20;

   /**
    * Real and imaginary FFT arrays of nSamples entries; arLast carries the crossfade share from
    * one tone to the next.
    */
   float ar[], ai[], arLast[];
   /**
    * Per-row random phase: randPhase1 lies in [-1, 1) and sets the imaginary share, randPhase2 is
    * -1 or +1 and sets the sign of the real part.
    */
   double randPhase1[], randPhase2[];

   int nSamples;

   /**
    * Cleared by interrupt() from the event thread to end the tone loop in run().
    */
   boolean playContinue;
   JCSpectrum spectrum;
   SynthThread synthThread;

   /**
    * Synthesizes one region on its own thread; each constructor sets up one output, schedules the
    * marker timer and starts the thread.
    */
   public class SynthThread
       implements Runnable
   {
      Thread t;
      SourceDataLine lineLine;
      RandomAccessFile fileLine;
      AudioFormat format;
      Rectangle roi;
      DataLine.Info info;
      Timer timer;
      /**
       * Timer task that moves the spectrum's marker line to the tone currently playing or being
       * written.
       */
      class updateSpectrumLine
          extends TimerTask
      {
         public void run()
         {
            spectrum.setSpectrumLine(roi.x + getPlayingSpectrum());
         }
      }

      /**
       * Sizes everything from the region: its width is the number of tones and its height the
       * number of rows and frequencies. It also builds the PCM format, so it must run before info
       * is built from format.
       */
      public void initSynthThread(Rectangle r, int min, int max)
      {
         t = new Thread(this, "SynthThread");
         roi = r;
         lineLine = null;
         fileLine = null;
         nTones = r.width;
         nFreq = r.height;
         nMinAmp = min;
         nMaxAmp = max;
         nFramesPerTone = 2048;
         nFramesAttack = (int)(nFramesPerTone * fAttackFraction);
         format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                                  nSampleFrequency, nSampleSizeBits, nChannels,
                                  nFrameSize, nFrameRate, bBigEndian);
         nSamples = nFramesPerTone;
         fToneDuration = (double) nSamples / nSampleFrequency;
         sound = new byte[nSamples * 4];
         ar = new float[nSamples];
         ai = new float[nSamples];
         arLast = new float[nSamples];
         amp = new double[nFreq];
         ampLast = new double[nFreq];
         freqInd = new int[nFreq];
         // initOmega reads nSamples and fills freqInd, so it comes after both are set.
         initOmega();
         randPhase1 = new double[nFreq];
         randPhase2 = new double[nFreq];
         // The phases are drawn once per thread, so every tone of one run keeps the same phase for
         // a given row.
         for(int i = 0; i < nFreq; i++)
         {
            randPhase1[i] = 2. * Math.random() - 1.;
            randPhase2[i] = 2L * Math.round(Math.random()) - 1;
         }
      }

      /**
       * Called at the end of run() and by stop(); -1 is passed to setSpectrumLine in place of a
       * column.
       */
      public void stopTimer()
      {
         timer.cancel();
         timer = null;
         spectrum.setSpectrumLine( -1);
      }

      public void stop()
      {
         t.interrupt();
         stopTimer();
         close();
      }

      public boolean isAlive()
      {
         return t.isAlive();
      }

      /**
       * Only clears playContinue; run() finishes the current tone, waits for queued audio and then
       * closes the outputs itself.
       */
      public void interrupt()
      {
         playContinue = false;
      }

      /**
       * Opens the playback line with room for nToneBuffer tones; if the line cannot be had,
       * lineLine stays null and addSpectrum writes to no line.
       */
      public void initOutLine()
      {
         if( !AudioSystem.isLineSupported(info))
         {
            System.out.println("Line Error");
         }
         try
         {
            lineLine = (SourceDataLine) AudioSystem.getLine(info);
            lineLine.open(format,
                          nFramesPerTone * nFrameSize * nToneBuffer);
            lineLine.drain();
            lineLine.start();
            lineLine.drain();
         }
         catch(LineUnavailableException ex)
         {
            System.out.println("Line not available");
            lineLine = null;
            JOptionPane.showMessageDialog(Synth_fft.this, "Line not available: " + ex);
         }
      }

      /**
       * Creates the WAVE file by writing a stream over a capture line in the same format, so the
       * file starts with a WAVE header, then reopens it for random access. Sample data goes after
       * the first 44 bytes, the header size fileLineClose also assumes. On a failure before
       * fileLine is assigned it stays null and nothing is saved.
       */
      public void initFileLine(String fileName)
      {
         if( !AudioSystem.isLineSupported(info))
         {
            System.out.println("Line Error");
         }
         TargetDataLine tdl = null;
         try
         {
            tdl = (TargetDataLine) AudioSystem.getLine(info);
            tdl.open(format);
            AudioInputStream ais = new AudioInputStream(tdl);
            File fileOut = new File(fileName);
            AudioSystem.write(ais, AudioFileFormat.Type.WAVE, fileOut);
            tdl.close();
            fileLine = new RandomAccessFile(fileName, "rw");
            //
            // Advance 44 bytes to avoid wave header
            //
            fileLine.seek(44);
         }
         catch(Exception ex)
         {
            System.out.println("Troubles opening write line" + ex);
            ex.printStackTrace();
            if(tdl != null) tdl.close();
            JOptionPane.showMessageDialog(Synth_fft.this, "Cannot save " + fileName + ": " + ex);
         }
      }

      /**
       * Synthesizes one tone from one column of byte values, s holding at least nFreq entries, and
       * writes it to whichever output is open. It reruns initOmega and rereads the colour range
       * and nGain, so slider and range changes take effect from the next tone.
       */
      public void addSpectrum(byte[] s)
      {
         double fAmplitude = 0.1f;
         // Example: nGain 50 and nFreq 100 give 50 * 32000 / 1000 = 1600 per level above nMinAmp.
         double fGain = (double) nGain * 32000. / (double)(10. * nFreq);
         initOmega();
         nMinAmp = spectrum.getMinColorValue();
         nMaxAmp = spectrum.getMaxColorValue();
         for(int i = 0, a; i < nFreq; i++)
         {
            // Values are clamped at nMaxAmp and shifted down by nMinAmp, and values at or below
            // nMinAmp are silent. Example: min 50, max 200, pixel 230 gives 150 levels, 240000
            // with the gain above.
            a = s[i] & 0xff; // unsigned byte
            if(a > nMaxAmp)a = nMaxAmp;
            a = a - nMinAmp;
            amp[i] = (a <= 0) ? 0. : fGain * a;
         }

         // The transform's result is read back from ar, so both arrays are cleared before the bins
         // are filled.
         for(int i = 0; i < nSamples; i++)
            ai[i] = ar[i] = 0.0f;

         // Each row sets its bin to a complex value of magnitude amp[i]: the imaginary part is amp
         // times randPhase1 and the real part supplies the rest with sign randPhase2. Rows sharing
         // a bin, such as those capped at maxInd, overwrite one another and the last row wins.
         for(int i = 0; i < nFreq; i++)
         {
            float re = (float)(amp[i] * randPhase1[i]);
            ai[freqInd[i]] = re;
            ar[freqInd[i]] = (float)
                (randPhase2[i] * Math.sqrt(amp[i] * amp[i] -
                                           re * re));
         }
         // The time samples are taken from ar after this call.
         Fft.complexToComplex( +1, nSamples, ar, ai);

         // The first tenth, 204 of 2048 samples, is a crossfade: the new tone rises as i / 204 and
         // the stored (1 - scale) share of the previous tone's sample at the same index is added.
         // Example: at i = 102 the output is half the new sample plus half the previous one. From
         // 204 on, arLast is set to 0.
         int maxEcho = nSamples / 10;
         float scale;

         for(int i = 0; i < nSamples; i++)
         {
            scale = (i >= maxEcho) ? 1.f : (float) i / maxEcho;
            float newAmp = ar[i] * (float) fAmplitude;
            int nValue = (int) (newAmp * scale + arLast[i]);
            // The same sample goes to both channels, low byte first; only the low 16 bits of
            // nValue are kept.
            sound[4 * i + 0] = (byte) (nValue & 0xFF);
            sound[4 * i + 1] = (byte) (nValue >>> 8 & 0xFF);
            sound[4 * i + 2] = (byte) (nValue & 0xFF);
            sound[4 * i + 3] = (byte) (nValue >>> 8 & 0xFF);
            arLast[i] = (1.F - scale) * newAmp;
         }

         // Each thread opens only one output: lineLine for Play, fileLine for Save.
         if(lineLine != null)
            lineLine.write(sound, 0, 4 * nSamples);
         if(fileLine != null)
         {
            try
            {
               fileLine.write(sound, 0, 4 * nSamples);
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
         }
         for(int i = 0; i < nFreq; i++)
         {
            ampLast[i] = amp[i];
         }
      }

      /**
       * drain blocks until queued audio has played, so the line is stopped only after the last
       * tone.
       */
      public void lineLineClose()
      {
         lineLine.drain();
         lineLine.stop();
         lineLine.close();
         lineLine = null;
      }

      /**
       * Example: 10 tones give a file of 44 + 81920 bytes, so 81956 goes at offset 4 and 81920 at
       * offset 40.
       */
      public void fileLineClose()
      {
         try
         {
            long fileLen = fileLine.length();
            long dataLen = fileLen - 44;
            // Offset 4 receives the file length less the 8-byte RIFF header and offset 40 the byte
            // count after the 44-byte header, both little-endian. The int cast wraps lengths above
            // 2^31-1.
            fileLine.seek(4);
            // Update chunk data of wave file.
            writeLSBInt(fileLine, (int) (fileLen - 8));
            fileLine.seek(40);
            writeLSBInt(fileLine, (int) dataLen);
            fileLine.close();
            fileLine = null;
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }

      /**
       * Each output is closed only if open, and the close methods set it to null, so a repeated
       * call does nothing.
       */
      public void close()
      {
         if(fileLine != null) fileLineClose();
         if(lineLine != null) lineLineClose();
      }

      /**
       * Returns one more than the number of whole tones already written to the file or played by
       * the line, and 1 when neither is open. Example: a frame position of 5000 gives 5000 / 2048
       * = 2, returned as 3. The file pointer includes the 44 header bytes, which never add a tone
       * since 44 is less than 8192.
       */
      public int getPlayingSpectrum()
      {
         int offset = 0;
         // Read once, since run() may close and clear the lines while the timer calls this.
         RandomAccessFile fileLine = this.fileLine;
         SourceDataLine lineLine = this.lineLine;
         if(fileLine != null)
         {
            try
            {
               offset = (int)(fileLine.getFilePointer() /
                              (nFramesPerTone * nFrameSize));
            }
            catch(Exception e)
            {
               System.out.println("Problem in writing file" + e);
            }
         }
         if(lineLine != null)
         {
            offset = lineLine.getFramePosition() / nFramesPerTone;
         }
         offset++;
         return offset;
      }

      /**
       * Walks the region's columns left to right, one tone each, until all are done or
       * playContinue is cleared.
       */
      public void run()
      {
         int i = 0;
         playContinue = true;
         while(i < roi.width && playContinue)
         {
            spectrum.setSpectrumLine(roi.x + getPlayingSpectrum());
            addSpectrum(spectrum.getSpectrum(roi.x + i, roi.y, roi.height));
            i++;
            // Paces playback: it waits while more than 65536 bytes (8 tones of 8192) are queued or
            // while fewer than 8192 bytes, one tone, are free. Saving has no line, so tones are
            // written as fast as addSpectrum runs.
            if(lineLine != null)
            {
               while( (lineLine.getBufferSize() -
                       lineLine.available() >
                       nSamples * 8 * 4) ||
                     (lineLine.available() < 4 * nSamples))
               {
                  try
                  {
                     Thread.sleep(0, 500);
                  }
                  catch(Exception e)
                  {}
               }
            }
         }
         // Keeps the marker moving until the line's buffer has fully played out.
         if(lineLine != null)
         {
            while(lineLine.available() != lineLine.getBufferSize())
            {
               spectrum.setSpectrumLine(roi.x + getPlayingSpectrum());
               try
               {
                  Thread.sleep(1);
               }
               catch(Exception e)
               {}
            }
         }
         // Outputs are closed here, so a thread ended through interrupt() still completes its WAVE
         // header.
         close();
         stopTimer();
      }

      /**
       * Writes x little-endian, as WAVE size fields are stored. Example: 0x00014000 is written as
       * 00 40 01 00.
       */
      public void writeLSBInt(RandomAccessFile r, int x)
      {
         byte b1 = (byte)(x >> 24 & 0xFF);
         byte b2 = (byte)(x >> 16 & 0xFF);
         byte b3 = (byte)(x >> 8 & 0xFF);
         byte b4 = (byte)(x & 0xFF);
         try
         {
            r.writeByte(b4);
            r.writeByte(b3);
            r.writeByte(b2);
            r.writeByte(b1);
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }

      /**
       * Playback: info depends on format, which initSynthThread builds, so the order of these
       * calls matters. The marker updates every fToneDuration * 500 ms, 92 ms, about half a tone.
       */
      public SynthThread(Rectangle r, int min, int max)
      {
         initSynthThread(r, min, max);
         info = new DataLine.Info(SourceDataLine.class, format);
         initOutLine();
         // The timer is set before t.start, since run() cancels it when it ends.
         timer = new Timer();
         timer.schedule(new updateSpectrumLine(), 0, (long)(fToneDuration * 500));
         t.start();
      }

      /**
       * Saving: info describes a capture line for initFileLine. The marker updates every
       * fToneDuration * 200 ms, 37 ms, and writing is not paced by any line.
       */
      public SynthThread(Rectangle r, int min, int max, String fileName)
      {
         initSynthThread(r, min, max);
         info = new DataLine.Info(TargetDataLine.class, format);
         initFileLine(fileName);
         timer = new Timer();
         timer.schedule(new updateSpectrumLine(), 0, (long)(fToneDuration * 200));
         t.start();

      }
   }

   public void finalize()
   {
      spectrum = null;
   }

   /**
    * Builds three slider panels and a button row stacked vertically; the frame starts hidden and
    * closing the window only hides it.
    */
   public Synth_fft()
   {
      setTitle("RAPP Syntesizer");
      //
      // configure A Channel
      //
      final JLabel lAChannel = new JLabel("A is on channel ");
      final JLabel lAChannel_value = new JLabel(Integer.toString(nAChannel));
      jAChannel = new JSlider(JSlider.HORIZONTAL, -20, 20, nAChannel);
      jAChannel.setMajorTickSpacing(10);
      jAChannel.setMinorTickSpacing(2);
      jAChannel.setPaintTicks(true);
      jAChannel.setPaintLabels(true);
      jAChannel.setSize(100, 10);
      jAChannel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
      // The listener only stores the value; initOmega uses it at the next tone.
      jAChannel.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent ae)
         {
            nAChannel = jAChannel.getValue();
            lAChannel_value.setText(Integer.toString(nAChannel));
         }
      });
      final JPanel pAChannel_label = new JPanel();
      pAChannel_label.setLayout(new BoxLayout(pAChannel_label, BoxLayout.X_AXIS));
      pAChannel_label.add(lAChannel);
      pAChannel_label.add(lAChannel_value);
      final JPanel pAChannel = new JPanel();
      pAChannel.setLayout(new BoxLayout(pAChannel, BoxLayout.Y_AXIS));
      pAChannel.add(pAChannel_label);
      pAChannel.add(jAChannel);
      //
      // configure frequency base
      //
      final JLabel lBase = new JLabel("Frequency Base = ");
      final JLabel lBase_value = new JLabel(Integer.toString(nBase));
      jBase = new JSlider(JSlider.HORIZONTAL, 0, 20, nBase);
      jBase.setMajorTickSpacing(5);
      jBase.setMinorTickSpacing(1);
      jBase.setPaintTicks(true);
      jBase.setPaintLabels(true);
      jBase.setSize(100, 10);
      jBase.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
      jBase.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent ae)
         {
            nBase = jBase.getValue();
            if(nBase == 0) nBase = 1;
            lBase_value.setText(Integer.toString(nBase));
            lBase_value.validate();
         }
      });
      final JPanel pBase_label = new JPanel();
      pBase_label.setLayout(new BoxLayout(pBase_label, BoxLayout.X_AXIS));
      pBase_label.add(lBase);
      pBase_label.add(lBase_value);
      final JPanel pBase = new JPanel();
      pBase.setLayout(new BoxLayout(pBase, BoxLayout.Y_AXIS));
      pBase.add(pBase_label);
      pBase.add(jBase);
      //
      // configure Gain
      //
      final JLabel lGain = new JLabel("Gain = ");
      final JLabel lGain_value = new JLabel(Integer.toString(nGain));
      final JLabel lGain_unit = new JLabel("%");
      jGain = new JSlider(JSlider.HORIZONTAL, 0, 100, nGain);
      jGain.setMajorTickSpacing(20);
      jGain.setMinorTickSpacing(5);
      jGain.setPaintTicks(true);
      jGain.setPaintLabels(true);
      jGain.setSize(100, 10);
      jGain.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
      jGain.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent ae)
         {
            nGain = jGain.getValue();
            lGain_value.setText(Integer.toString(nGain));
            lGain_value.validate();
         }
      });
      final JPanel pGain_label = new JPanel();
      pGain_label.setLayout(new BoxLayout(pGain_label, BoxLayout.X_AXIS));
      pGain_label.add(lGain);
      pGain_label.add(lGain_value);
      pGain_label.add(lGain_unit);
      final JPanel pGain = new JPanel();
      pGain.setLayout(new BoxLayout(pGain, BoxLayout.Y_AXIS));
      pGain.add(pGain_label);
      pGain.add(jGain);

      //
      // Configure buttons
      //
      final JButton playButton = new JButton("Play");
      playButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Play does nothing without a spectrum or while a synthesis thread is still alive.
            if(spectrum == null) return;
            if( (synthThread != null) && (synthThread.isAlive())) return;
            play();
         }
      });

      final JButton saveButton = new JButton("Save");
      saveButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            if(spectrum == null) return;
            if( (synthThread != null) && (synthThread.isAlive())) return;

            // A cancelled dialog leaves getFile null and nothing is saved.
            FileDialog fd = new FileDialog(Synth_fft.this, "Save Audio File ...",
                                           FileDialog.SAVE);
            fd.show();
            if(fd.getFile() == null) return;
            String fileName = fd.getDirectory() + fd.getFile();
            save(fileName);
            spectrumFileName = fileName;
         }
      });

      final JButton stopButton = new JButton("Stop");
      stopButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            if(spectrum == null) return;
            if(synthThread != null)
            {
               // run() first plays out the queued audio, so the loop below holds the event thread
               // until that has finished.
               synthThread.interrupt();
               while(synthThread.isAlive()) {};
            }
         }
      });

      final JButton closeButton = new JButton("Close");
      closeButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            if(spectrum == null) return;
            if(synthThread != null)
            {
               synthThread.interrupt();
               while(synthThread.isAlive()) {};
            }
            hide();
         }
      });
      final JPanel buttons = new JPanel();
      buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
      buttons.add(playButton);
      buttons.add(saveButton);
      buttons.add(stopButton);
      buttons.add(closeButton);

      // construct the content pane
      final JPanel contentPane = new JPanel();
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
      contentPane.add(pAChannel);
      contentPane.add(pBase);
      contentPane.add(pGain);
      contentPane.add(buttons);
      setContentPane(contentPane);
      pack();
      setVisible(false);
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            setVisible(false);
         }
      });
   }

   public void setSpectrum(JCSpectrum s)
   {
      spectrum = s;
   }

   public void openDialog()
   {
      setVisible(true);

   }

   /**
    * Row i sounds at 440 * 2^((i - nAChannel) / nBase) Hz. Example: nAChannel 0 and nBase 7 put
    * row 0 at 440 Hz, row 7 at 880 Hz and row 14 at 1760 Hz.
    */
   public double[] initFreq()
   {
      double dBase = (double) nBase;
      double freq[] = new double[nFreq];
      for(int i = 0; i < nFreq; i++)
      {
         freq[i] = 440. * Math.exp(Math.log(2.) *
                                   (double)(i - nAChannel) / dBase);
      }
      return freq;
   }

   /**
    * Bin spacing is 11025 / 2048, about 5.38 Hz; each frequency is truncated to a bin and capped
    * at bin 1024, the Nyquist bin. Example: 440 Hz gives bin 81 and 880 Hz gives bin 163.
    */
   public void initOmega()
   {
      double sf = (double) nSampleFrequency;
      double omega[] = initFreq();
      double dt = 1. / sf;
      double df = 1. / (nSamples * dt);
      int maxInd = nSamples / 2;
      int a;
      for(int i = 0; i < nFreq; i++)
      {
         freqInd[i] = ( (a = (int)(omega[i] / df)) >= maxInd) ? maxInd : a;
      }
   }

   /**
    * Starts no thread when there is no spectrum or the region's y is negative.
    */
   public void save(String fileName)
   {
      if(spectrum == null) return;
      Rectangle roi = spectrum.getRoi();
      if(roi.y < 0) return;
      int minColor = spectrum.getMinColorValue();
      int maxColor = spectrum.getMaxColorValue();
      synthThread = new SynthThread(roi, minColor, maxColor, fileName);
   }

   /**
    * Same checks as save, but the thread plays through a sound line.
    */
   public void play()
   {
      if(spectrum == null) return;
      Rectangle roi = spectrum.getRoi();
      if(roi.y < 0) return;
      int minColor = spectrum.getMinColorValue();
      int maxColor = spectrum.getMaxColorValue();
      synthThread = new SynthThread(roi, minColor, maxColor);
   }

}
