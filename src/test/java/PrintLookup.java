/*
 * Offers tests a single print service, a PostScript stream service that writes into the shared
 * buffer printed. It serves both as the full service list and as the default, so printing from the
 * tests fills the buffer instead of reaching a device.
 */
import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * The tests' printer: Java's own PostScript stream service, writing into a buffer.
 */
public class PrintLookup extends PrintServiceLookup {

	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Takes the first factory that turns pageable documents into PostScript. If the lookup finds
	 * none, indexing the empty array throws while the class initialises.
	 */
	static final PrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
		DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(printed);

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		// Flavor and attributes are ignored: every request gets the same one service.
		return getPrintServices();
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] { printer };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		// No multi-document service is offered.
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return printer;
	}
}
