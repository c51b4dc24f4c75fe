/*
 * Loads a two-dimensional spectrogram from a FITS, HDF5, raw binary, plain PPM or Toolkit-readable
 * image file and keeps it in two forms: the raw samples at their native type (dataBuffer) and an
 * 8-bit display copy (imageBuffer) wrapped by a packed WritableRaster. The constructor picks a
 * loader from the file name and its first bytes; each loader fills both buffers, an Info
 * describing size and axes, and the raster. The public methods then read or rewrite the 8-bit copy
 * (extrema, light curves, spectra, background subtraction, integration, channel moves), rebuilding
 * the raster after each change. The raw-data banks are stored in flipped row order, so raster row
 * j matches bank h-1-j.
 */
import ch.systemsx.cisd.hdf5.HDF5Factory;
import ch.systemsx.cisd.hdf5.IHDF5Reader;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferDouble;
import java.awt.image.DataBufferShort;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;

public class Spectrum {
	
	/**
	 * 8-bit packed view over imageBuffer, rebuilt whenever imageBuffer is replaced; stays null
	 * when loading fails.
	 */
	private WritableRaster raster;
    private Info info;

    /**
     * Raw samples, one bank per row, as byte, short or double depending on the source;
     * rescaleImage, background and logarithmize read it to regenerate the display bytes.
     */
    private DataBuffer dataBuffer = null;
    /**
     * Display bytes, one per pixel, row-major with width info.width.
     */
    private DataBufferByte imageBuffer = null;

    /**
     * Set by computeExtrema; start at the inverted pair 255/0 so the first scanned pixel replaces
     * both.
     */
    private int currentMinVal = 255;
    private int currentMaxVal = 0;

    /**
     * Divisor from raw value to display byte; the constructor replaces this initial 8 with 150
     * before any loader runs.
     */
    private float scaleFactorShort = 8.f;
    private boolean allowRescale = false;
    
    /**
     * Reads the first HDU as an image, picks a loader from the absolute BITPIX value, and tries
     * the next HDU as a binary table of axes, generating default axes if that fails for any
     * reason. Only 8, 16 and 64 bits are handled. Any exception is printed and swallowed, leaving
     * raster null, so the constructor then rejects the file.
     */
    public void ReadFits(String name) {
    		try{
    			Fits f = new Fits(name);
    			ImageHDU h = (ImageHDU) f.readHDU();
    			Header hdr = h.getHeader();
    			info = new Info(hdr);
    			switch (Math.abs(info.bitsPerPixel)) {
    				case 16:
					readShortImage(h);
					break;
    				case 8:
					readByteImage(h);
					break;
				case 64:
					readDoubleImage(h);
					break;
    			}
    			try {
    				BinaryTableHDU binTab = (BinaryTableHDU)f.readHDU();
				info.readAxes(binTab);
    			} catch (Exception e) {
				info.createAxes();
				}
    			f.close();
    			f = null;
    			raster = Raster.createPackedRaster(imageBuffer, info.width, 
			   				info.height, info.bitsPerImagePixel, null);
    		} catch (Exception efits) {
    			System.out.println("Spectrum.ReadFits: " + efits);
    		}
    }
	
	/**
	 * Chooses a loader by substrings of the name: "fit" first, then "h5"; otherwise a first byte
	 * of 0xFF means raw data and a first line of "P3" means PPM, with the Toolkit loader as the
	 * fallback. Exceptions from the HDF5 and FITS branches are not wrapped here.
	 */
	public Spectrum(String name) {

        dataBuffer = null;
        imageBuffer = null;

        currentMinVal = 255;
        currentMaxVal = 0;
        scaleFactorShort = 150.f;
        allowRescale = false;

        // Asks for a garbage collection before allocating the large buffers of a new spectrogram.
        Runtime.getRuntime().gc();

        if (name.indexOf("fit") != -1) {
        	ReadFits(name);
        } else if (name.indexOf("h5") != -1) {
        	readHdf5(name);
        } else {
        		InputStream fin = null;
        		try {

        			fin = open(name);

        			int magic_number = fin.read();

        			// The byte read here is consumed, so readRAWImage rebuilds the header with it;
        			// an IllegalAccessException from the raw reader means the header did not
        			// describe two-byte samples.
        			if ((magic_number == 0xFF)){

        				try {
        					readRAWImage(fin);
        				} catch (IllegalAccessException ae) {
        					readToolkitImage(name);
        				}

        			} else {
        				// The stream is reopened from the start because the magic byte was already
        				// read and the PPM check needs the whole first line.
        				fin.close();

        				fin = open(name);
        				BufferedReader br =  new BufferedReader(new InputStreamReader(fin));
        				String magic_string = br.readLine();
        				if (magic_string.equals("P3")){
        					readPPMImage(br);
        				} else {
        					readToolkitImage(name);
        				}
        			}
        			fin.close();
        			fin = null;

        		} catch(Exception e) {
        			System.out.println("There is a problem: " + e);
        			try { if (fin != null) fin.close(); } catch (IOException ce) {}
        			throw new IllegalArgumentException(name + ": " + e);
        		}
        	}
		
		// Every loader that fails leaves the raster unset, so no half-built spectrum is returned.
		if (raster == null) throw new IllegalArgumentException(name + ": not a readable spectrogram");
		// Hands the raw buffer to Info after a loader has succeeded.
		info.setDataBuffer(dataBuffer);
		

	}

    // Any "gz" in the name means the file is gzipped.
    private InputStream open(String name) throws IOException {
	if (name.indexOf("gz")!= -1)
	    return new GZIPInputStream(new FileInputStream(name));
	return new FileInputStream(name);
    }

    /**
     * Reads the DATA matrix and FREQUENCY and TIME arrays from the "/Acquisitions" group. Display
     * bytes are the raw doubles divided by 1 and truncated to their low eight bits, so values are
     * expected in 0..255. Reader exceptions are not caught here and leave the constructor.
     */
    private void readHdf5(String name) {
    	
    		IHDF5Reader reader = HDF5Factory.openForReading(name);
    	  	
    		// Read data
    	    double[][] kern = reader.readDoubleMatrix("/Acquisitions/DATA");
    	    
    	    int width = kern[0].length;
		int height = kern.length;
		
		// Create dataBuffer
		byte[] img = new byte[width * height];
		scaleDoubleBuffer(kern, 1., img);
		dataBuffer = new DataBufferDouble(kern, kern[0].length);
		imageBuffer = new DataBufferByte(img, img.length);
		
		// Create info
		info = new Info(width, height, 8, 1);
		info.createAxes();
		double[] frequencyAxis = reader.readDoubleArray("/Acquisitions/FREQUENCY");
		double[] timeAxis = reader.readDoubleArray("/Acquisitions/TIME");
		info.setAxes("TIME", timeAxis, "FREQUENCY", frequencyAxis);
		info.bitsPerImagePixel = 8;
		info.axisUnit2 = "MHz";
		
		// Create raster
		raster = Raster.createPackedRaster(imageBuffer, info.width, info.height, 
							info.bitsPerImagePixel, null);
		
    }
   
    /**
     * Reads the i-th 16-bit little-endian word of the header: bytes 2i and 2i+1. For i=3 with
     * h[6]=2 and h[7]=1 the result is 1*256+2 = 258.
     */
    int getHeaderInt(byte[] h, int i) {
	return unsignedByteToInt(h[2*i+1]) * 256 + unsignedByteToInt(h[2*i]);
    }    

    /**
     * Parses a 96-byte header of little-endian words, then reads the rest of the stream as
     * column-major two-byte samples, `height` per column. Throws IllegalAccessException when the
     * bytes-per-event word is not 2, so the caller can fall back to another loader.
     */
    void readRAWImage(InputStream fin) throws IllegalAccessException {

	final int  MAXBUF = 19000000;

	int        len, i, j, width = 0, height = 0, npersec = 1, numBytePerEvent = 2, obscode = 0;
	int        year, month, day, hour, minute, second;
	byte[] h = new byte[96];

	try {

	    // The constructor already consumed the leading 0xFF, so it is put back at h[0] and only
	    // the remaining 95 bytes are read.
	    h[0] = (byte) 0xFF;
	    fin.read(h, 1, 95);
	    
	    year = getHeaderInt(h, 3);
	    month = getHeaderInt(h, 4);
	    day = getHeaderInt(h, 5);

	    hour = getHeaderInt(h, 6);
	    minute = getHeaderInt(h, 7);
	    second = getHeaderInt(h, 8);
	    
	    numBytePerEvent = getHeaderInt(h, 10);
	    
	    height = getHeaderInt(h, 14);
	    width  = getHeaderInt(h, 15);
	    npersec = getHeaderInt(h, 16);
	    obscode = getHeaderInt(h, 44);		
	    
	    i = 0; len = 0;

	    byte[] tmpbuf = new byte[8*1024];
	    
	    if (numBytePerEvent != 2)
	    	throw new IllegalAccessException("Not a raw file");

	    // A header rate of 16 is replaced by 2000 before it is passed to Info.
	    if (npersec == 16) {
	    	npersec = 2000;
	    }
	    
	    // The whole body must fit in MAXBUF bytes, since tmpbuf chunks are appended without a
	    // bound check.
	    byte[] buf = new byte[MAXBUF];
	    while ((len = fin.read(tmpbuf)) > 0) {
	    	System.arraycopy(tmpbuf, 0, buf, i, len);
	        i+= len;
	    }
	    
	    // Width comes from the byte count, not the header: 3,600,000 bytes with height 200 and 2
	    // bytes per sample give 9000 columns.
	    width = i / (height * numBytePerEvent);

	    info = new Info(width, height, 8, npersec);
	    
	    info.setContent(obscode);
	    info.setTimeObs(hour, minute, second);
	    info.setTimeEnd(hour, minute, second);
	    info.setDate(year, month, day);
	    info.setAxisUnit2("channel");
	    
	    byte[] img = null;
	    
	    // Observation code 44 keeps only the high byte (offset +1) of each sample as the raw
	    // value; other codes combine both bytes into a short and scale them.
	    if (obscode == 44) {
		// Sample j of column i goes to row height-1-j, so the raw banks hold channels in reverse
		// order; copyByteBuffer then flips them back for display.
		byte[][] kern = new byte[height][width];
		
		for (i = 0; i < width; i++)
			for (j = 0; j < height; j++)
				kern[height - j - 1][i] = buf[i * 2 * height + 2 * j + 1];

		img = new byte[width * height];
		copyByteBuffer(kern, img);
		
		dataBuffer = new DataBufferByte(kern, kern[0].length);
		
	    } else {
	    	
		short[][] kern = new short[height][width];
		
		int base;
		
		for (i = 0; i < width; i++)
			for (j = 0; j < height; j++) {
				base = 2 * i * height + 2 * j;
				kern[height - j - 1][i] = (short) (256 * unsignedByteToInt(buf[base+1]) + unsignedByteToInt(buf[base]));
			}
		
		img = new byte[width * height];
		scaleShortBuffer(kern, scaleFactorShort, img);
		
		dataBuffer = new DataBufferShort(kern, kern[0].length);
		
	    }
	    
	    imageBuffer = new DataBufferByte(img, img.length);

	    info.createAxes();
	    
	    raster = Raster.createPackedRaster(imageBuffer, info.width, 
	    			   			info.height, info.bitsPerImagePixel, null);

	} catch (IOException e) {
		System.out.println("Houston, we have a problem: " + e);
	}
    }
    
    /**
     * Expects the "P3" line already read, then a "width height" line, a maximum-value line that is
     * parsed but ignored, and ASCII R G B triplets. A malformed size gives a 0x0 image. A parse
     * error while reading pixels stops the loop, leaving the remaining pixels zero.
     */
    void readPPMImage(BufferedReader br) {

	String   size;
	int      width, height, ind;

	try {
	    
	    size = br.readLine();
	    ind = size.indexOf(' ');
	    width  = Integer.parseInt(size.substring(0, ind));
	    height = Integer.parseInt(size.substring(ind+1)); 

	} catch (Exception e){
	    width = 0; height = 0;
	}

	byte[][] kern = new byte[height][width];	
	byte[] img = new byte[width*height];

	try {
	    Integer.parseInt(br.readLine());		    
	    int i, j;
	    short  valR, valG, valB;
	    
	    StringTokenizer st = new StringTokenizer(br.readLine(), " ");
	    
	    for (i = 0; i < height; i++)
		for (j = 0; j < width; j++){
		    
		    if (!st.hasMoreTokens())
			st = new StringTokenizer(br.readLine(), " ");
		    
		    valR = (Short.parseShort(st.nextToken())); 
		    valG = (Short.parseShort(st.nextToken()));
		    valB = (Short.parseShort(st.nextToken()));
		    
		    // Grey level is the RGB vector length divided by 3 and kept to eight bits: R=G=B=150
		    // gives sqrt(67500) = 259, and 259/3 = 86.
		    kern[height-1-i][j] = (byte) ((int) Math.sqrt(valR*valR+valG*valG+valB*valB)/3&0xFF);
		}
	    
	} catch (Exception e){}

	copyByteBuffer(kern, img);
	
	dataBuffer = new DataBufferByte(kern, kern[0].length);
	imageBuffer = new DataBufferByte(img, img.length);
	
	info = new Info(width, height, 8, 1);

	info.createAxes();
	info.setContent("PPM image");
	info.setAxisUnit2("");
	info.setCdelt1(3600.);
	
	raster = Raster.createPackedRaster(imageBuffer, info.width, 
					   info.height, 
					   info.bitsPerImagePixel, null);
    }
    
    /**
     * Loads the file with the AWT Toolkit, waits for it through a MediaTracker, and returns
     * without setting the raster if the wait is interrupted or the image has an error. Drawing
     * into a TYPE_BYTE_GRAY image converts any colour source to one grey byte per pixel.
     */
    void readToolkitImage(String name) {

	Image image = Toolkit.getDefaultToolkit().getImage(name);

	// MediaTracker needs a Component; this empty anonymous one exists only for that.
	Component sComponent = new Component() { };
	MediaTracker sTracker = new MediaTracker(sComponent);
	
	int id;
	synchronized(sComponent) {
	    id = 1;
	}
	sTracker.addImage(image, id);

	try {
	    sTracker.waitForID(id);
	} catch (InterruptedException ie) {
	    return;
	}

	if (sTracker.isErrorID(id)){
	    return;
	}
	
	try {

	    int width = image.getWidth(null); // Image Width
	    int height = image.getHeight(null); // Image Height

	    BufferedImage bufferedImage = 
		new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

	    Graphics2D g2 = bufferedImage.createGraphics();
	    g2.drawImage(image, null, null);

	    // Raster.getData returns a copy, so imageBuffer holds its own bytes, separate from the
	    // BufferedImage.
	    imageBuffer = (DataBufferByte) bufferedImage.getData().getDataBuffer();
	    byte[] img = imageBuffer.getBankData()[0];

	    byte[][] kern = new byte[height][width];	
	    for (int j = 0; j < height; j++){
		// Image row j becomes bank row height-1-j, matching the flipped layout the other loaders
		// use for raw data.
		System.arraycopy(img, j*width, kern[height-1-j], 0, width);
	    }
	    
	    dataBuffer = new DataBufferByte(kern, kern[0].length);

	    info = new Info(width, height, 8, 1);
	    
	    info.createAxes();
	    info.setContent("Toolkit Image Type");
	    info.setAxisUnit2("");
	    info.setCdelt1(3600.);
	    
	    raster = Raster.createPackedRaster(imageBuffer, info.width, 
					       info.height, 
					       info.bitsPerImagePixel, null);

	} catch (Exception ae) {
		System.out.println("huch... major problem reading the file");
		System.out.println(ae);
	}
    }
    
    /**
     * Raw bytes are kept as the FITS kernel gives them; the display copy has its rows in reverse
     * order.
     */
    void readByteImage(ImageHDU h) {
    		
    		byte[][] kern = (byte[][]) h.getKernel();
		
		int width = kern[0].length;
		int height = kern.length;
		
		byte[] img = new byte[width*height];
		
		for (int i = 0; i < kern.length; i++){
			
		    System.arraycopy(kern[i], 0, img, (kern.length-(i+1))*width, width);
		    
		}
		
		dataBuffer = new DataBufferByte(kern, kern[0].length);
		imageBuffer = new DataBufferByte(img, img.length);
    }
    
    /**
     * Display bytes come from scaleShortBuffer with the current scale; any exception is swallowed
     * and leaves both buffers null.
     */
    void readShortImage(ImageHDU h) {
	
	try {
	    
	    short[][] kern = (short[][]) h.getKernel();
	    
	    int width = kern[0].length;
	    int height = kern.length;
	    
	    byte[] img = new byte[width*height];
	    scaleShortBuffer(kern, scaleFactorShort, img);
	    
	    dataBuffer = new DataBufferShort(kern, kern[0].length);
	    imageBuffer = new DataBufferByte(img, img.length);
	    
	} catch (Exception e) {}
    }
    
    void readDoubleImage(ImageHDU h) {
	
	try {
	    
	    double[][] kern = (double[][]) h.getKernel();
	    
	    int width = kern[0].length;
	    int height = kern.length;
	    
	    byte[] img = new byte[width*height];
	    scaleDoubleBuffer(kern, scaleFactorShort, img);
	    
	    dataBuffer = new DataBufferDouble(kern, kern[0].length);
	    imageBuffer = new DataBufferByte(img, img.length);
	    
	} catch (Exception e) {}
    }
    
    public WritableRaster getRaster() {
	return raster;
    }

    public Info getInfo() {
	return info;
    }
    
    /**
     * Returns `width` display bytes from row y starting at column x. Only y is clamped, to the
     * last row; x and width must keep x+width within the row.
     */
    public byte[] getLightcurve(int x, int y, int width) {

	byte[]   buf = imageBuffer.getData();
	int      h = raster.getHeight();
	int      w = raster.getWidth();
	byte[]   res = new byte[width];

	if (y >= h){
	    y = h - 1;
	}
	
	int i;
	
	for (i = 0; i < width; i++){
	    res[i] = buf[y*w+x+i];
	}
	
	return res;
	
    }

    /**
     * Returns `height` display bytes down column x starting at row y. Only x is clamped, to the
     * last column; y+height must not exceed the raster height.
     */
    public byte[] getSpectrum(int x, int y, int height) {

	byte[]   buf = imageBuffer.getData();
	int      w = raster.getWidth();
	byte[]   res = new byte[height];

	if (x >= w){
	    x = w - 1;
	}
	
	int i;
	
	for (i = 0; i < height; i++){
	    res[i] = buf[(y+i)*w+x];
	}
	
	return res;
	
    }
    
    /**
     * Shifts each signed short by 32768 into 0..65535, divides by scale and keeps the low eight
     * bits of the truncated result, writing raw row i to display row height-1-i. With scale 150 a
     * raw value of -32000 gives 768/150 = 5 and a value of 0 gives 218. Marks the spectrogram as
     * rescalable.
     */
    public void scaleShortBuffer(short[][] buf, float scale, byte[] im) {
	
	int width = buf[0].length;
	int height = buf.length;
	int ti;
	float f;
		    
	for (int j = 0; j < width; j++){
	    for (int i = 0; i < height; i++){
		ti = (buf[i][j] + 32768) & 0xFFFF;
		f = (float) ti / scale;
		im[(height-(i+1))*width+j] = (byte) (int) (f); 
	    }
	}
	
	allowRescale = true;
    }
    
    /**
     * Divides each raw double by scale, truncates to int and keeps the low eight bits, flipping
     * rows like scaleShortBuffer, then marks the spectrogram as rescalable.
     */
    public void scaleDoubleBuffer(double[][] buf, double scale, byte[] im) {
	
	int width = buf[0].length;
	int height = buf.length;
	double f;
		    
	for (int j = 0; j < width; j++){
	    for (int i = 0; i < height; i++){
			f = buf[i][j] / scale;
			im[(height-(i+1))*width+j] = (byte) (int) (f); 
	    }
	}
	
	allowRescale = true;
    }
    
    /**
     * Copies rows in reverse order: source row height-1-i becomes destination row i.
     */
    public void copyByteBuffer(byte[][] buf, byte[] img){
	
	int width = buf[0].length;
	int height = buf.length;
		    
	for (int i = 0; i < height; i++){
	    System.arraycopy(buf[height-i-1], 0, img, i*width, width);
	}
    }
    
    public final int unsignedByteToInt(byte in) {
	return (int) in & 0x00FF;
    }

    public final int unsignedByteToInt(short in) {
	return (int) in & 0xFFFF;
    }
    
    /**
     * Values above 255 become 255; lower values keep only their low eight bits, so callers pass
     * non-negative numbers.
     */
    public final byte intToUnsignedByte(int in) {
	int a = (in <= 255) ? in : 255;
	return (byte) (a & 0x00FF);
    }
    
    /**
     * Scans the region on the 8-bit display copy, not the raw data. An empty region leaves the
     * minimum at 255 and the maximum at 0.
     */
    public void computeExtrema(Rectangle roi) {
	
	byte[]   buf = imageBuffer.getData();
	int      w = raster.getWidth();

	int      val = 0;
	int base = 0;

	currentMinVal = 255;
	currentMaxVal = 0;
	
	for (int j = roi.y; j < roi.y + roi.height; j++){
	    base = j*w;
	    for (int i = roi.x; i < roi.x + roi.width; i++){
		
		val = unsignedByteToInt(buf[base+i]);
		if (val < currentMinVal){
		    currentMinVal = val;
		}
		if (val > currentMaxVal){
		    currentMaxVal = val;
		}
	    }
	}
    }
    
    public int getMinValue() {
	return currentMinVal;
    }
    
    public int getMaxValue() {
	return currentMaxVal;
    }
    
    public boolean allowRescale() {
	return allowRescale;
    }
    
    public float getScaleFactorShort() {
	return scaleFactorShort;
    }
    
    public void setScaleFactorShort(float s) {
	scaleFactorShort = s;
    }

    /**
     * Moves display row c to the bottom and shifts the rows below it up one: with four rows and
     * c=1, the order 0,1,2,3 becomes 0,2,3,1. The raw buffer is not reordered; Info is told about
     * the move so its axis follows. The last row is left as is.
     */
    public void shiftChannel(int c) {
	int       h = raster.getHeight();
	int       w = raster.getWidth();

	if (c == h - 1) {
	    return;
	}
	
	byte[]    buf = imageBuffer.getData();
	byte[]    tmp = new byte[w];
	
	System.arraycopy(buf, c*w, tmp, 0, w);
	System.arraycopy(buf, (c+1)*w, buf, c*w, (h-c-1)*w);
	System.arraycopy(tmp, 0, buf, (h-1)*w, w);

	imageBuffer = new DataBufferByte(buf, buf.length);
	
	raster = Raster.createPackedRaster(imageBuffer, info.width, 
					   info.height, 
					   info.bitsPerImagePixel, null);

	info.shiftChannel(c);
    }

    /**
     * Regenerates the display bytes from the raw data with the current scale factor. Byte data
     * matches neither case, so it is left unchanged.
     */
    public void rescaleImage() {

	switch (dataBuffer.getDataType()) {
	case DataBuffer.TYPE_SHORT:
	    
	    short[][] buf = ((DataBufferShort) dataBuffer).getBankData();
	    byte[]    img = imageBuffer.getData();
	    
	    scaleShortBuffer(buf, scaleFactorShort, img);
	    imageBuffer = new DataBufferByte(img, img.length);
	    
	    raster = Raster.createPackedRaster(imageBuffer, info.width, 
					       info.height, 
					       info.bitsPerImagePixel, null);
    	    
	    break;
	    
	case DataBuffer.TYPE_DOUBLE:
	    
	    double[][] buf1 = ((DataBufferDouble) dataBuffer).getBankData();
	    byte[]     img1 = imageBuffer.getData();
	    
	    scaleDoubleBuffer(buf1, scaleFactorShort, img1);
	    imageBuffer = new DataBufferByte(img1, img1.length);
	    
	    raster = Raster.createPackedRaster(imageBuffer, info.width, 
					       info.height, 
					       info.bitsPerImagePixel, null);
	    
	    break;
	}
    }
    
    /**
     * For each row, averages the raw values over the region's columns (roi.y and roi.height are
     * not used), subtracts that mean from the whole row, and sets negatives to 0. Short and double
     * data are then divided by the scale factor; every result is capped at 255. With a mean of
     * 1000, a value of 1750 and scale 150, the pixel becomes 5.
     */
    public void background(Rectangle roi) {
	
	byte[]   buf = imageBuffer.getData();
	int      h = raster.getHeight();
	int      w = raster.getWidth();
	
	int mean, tmp, base;
	double dmean, dtmp, dsum;
	long sum;
	
	if (dataBuffer.getDataType() == DataBuffer.TYPE_DOUBLE) {
		
	    double a[];
	    
	    for (int j = 0; j < h; j++){
		base = j*w;
		dsum = 0;
		a = ((DataBufferDouble) dataBuffer).getData(h-j-1);
		for (int i = roi.x; i < roi.x + roi.width; i++){
		    dsum += a[i];
		}
		dmean = dsum / roi.width;
		
		for (int i = 0; i < w; i++){
		    dtmp = a[i] - dmean;
		    buf[base+i] = intToUnsignedByte((dtmp <= 0) ? 0 : 
						    (int) Math.round(dtmp/scaleFactorShort));
		}
	    }
	    
	} else if (dataBuffer.getDataType() == DataBuffer.TYPE_SHORT) {
		
	    short a[];
	    
	    for (int j = 0; j < h; j++){
		base = j*w;
		sum = 0;
		a = ((DataBufferShort) dataBuffer).getData(h-j-1);
		for (int i = roi.x; i < roi.x + roi.width; i++){
		    sum += a[i];
		}
		
		mean = (int) Math.round((double) sum / roi.width);
		
		for (int i = 0; i < w; i++){
		    tmp = a[i] - mean;
		    buf[base+i] = intToUnsignedByte((tmp <= 0) ? 0 : 
						    (int)(tmp/scaleFactorShort));
		}
	    }
	    
	} else {
	    
	    byte a[];
	    
	    for (int j = 0; j < h; j++){
		base = j*w;
		sum = 0;
		a = ((DataBufferByte) dataBuffer).getData(h-j-1);
		for (int i = roi.x; i < roi.x + roi.width; i++){
		    sum += unsignedByteToInt(a[i]);
		}
		
		mean = (int) Math.round((double) sum / roi.width);
		
		for (int i = 0; i < w; i++){
		    tmp = unsignedByteToInt(a[i]) - mean;
		    buf[base+i] = intToUnsignedByte((tmp <= 0) ? 0 : tmp);
		}
	    }
	}
	
	imageBuffer = new DataBufferByte(buf, buf.length);
	
	raster = Raster.createPackedRaster(imageBuffer, info.width, 
					   info.height, 
					   info.bitsPerImagePixel, null);
    }
    
    /**
     * Replaces each full run of `window` consecutive pixels in every row with the run's rounded
     * mean; columns left over at the row end, fewer than `window`, are unchanged. With window 3,
     * columns 0..2 are averaged when i reaches 2, and k runs from -1 to 1, so base+0..base+2 are
     * written.
     */
    public void integrate(int window) {
	
	byte[]    buf = imageBuffer.getData();
	int       h = raster.getHeight();
	int       w = raster.getWidth();
	
	if (window < 2) return;
	
	for (int j = 0; j < h; j++){
	    
	    int base = j*w;
	    long sum = 0;
	    int s = 0;
	    int mean;
	    
	    for (int i = 0; i < w; i++){
		sum += unsignedByteToInt(buf[base+i]);
		if (++s == window){
		    mean = (int) Math.round((double) sum / (double) window);
		    for (int k = i-s; k < i; k++){
			buf[base+k+1] = intToUnsignedByte(mean);
		    }
		    s = 0;
		    sum = 0;
		}
	    }
	}
	
	imageBuffer = new DataBufferByte(buf, buf.length);
	
	raster = Raster.createPackedRaster(imageBuffer, info.width, 
					   info.height, 
					   info.bitsPerImagePixel, null);
    }
    
    /**
     * Only double data is handled. The raw values are overwritten with 10*log10 of themselves, so
     * later rescale or background calls work on the logarithmic values and a second call takes the
     * log again. The display is then rebuilt with a divisor of 1, not the scale factor.
     */
    public void logarithmize() {
	
	if (dataBuffer.getDataType() == DataBuffer.TYPE_DOUBLE) {

	    double[][] buf = ((DataBufferDouble) dataBuffer).getBankData();
	    byte[]     img = imageBuffer.getData();
	    
	    for (int i = 0; i < buf.length; i++){
		for (int j = 0; j < buf[0].length; j++){
		    buf[i][j] = 10.*Math.log10(buf[i][j]);
		}
	    }
	    
	    scaleDoubleBuffer(buf, 1., img);
	    
	    imageBuffer = new DataBufferByte(img, img.length);
	    
	    raster = Raster.createPackedRaster(imageBuffer, info.width, 
					       info.height, 
					       info.bitsPerImagePixel, null);
	}
    }

}
