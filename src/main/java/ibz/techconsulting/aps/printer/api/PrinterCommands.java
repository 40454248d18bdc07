/*
 * Turns printer operations into command strings or bytes for one of two command sets, chosen once
 * at construction. Mode 0 uses EscPosCommands, and any other constructor value gives mode 1 with
 * PrinterControl. Each method switches on mode and returns that set's command, or an empty string,
 * -1 or nothing where the set has no equivalent, so callers can send the result without checking
 * the mode. In mode 1 status is read in steps: the caller sends a request string, passes the reply
 * bytes to handleResponse, and getPaperStatus or getDeviceInfo then read from apsCommands.
 */
package ibz.techconsulting.aps.printer.api;

import ibz.techconsulting.aps.escpos.EscPosCommands;
import ibz.techconsulting.aps.escpos.PrinterControl;

public final class PrinterCommands {
	
	// Printer Commands object
	public EscPosCommands posCommands;	
	public PrinterControl apsCommands;
	/**
	 * Only 0 or 1 is ever stored here. In mode 0 apsCommands stays null and in mode 1 posCommands
	 * stays null, so each branch touches only the object its mode created.
	 */
	private int mode = 0;
	
	// Create default command set	
	public PrinterCommands()
	{
		posCommands = new EscPosCommands();
	}
	
	// Choose the appropriate command set
	public PrinterCommands(int commandSetMode)
	{
		// Only 0 selects ESC/POS; every other value, negatives included, selects mode 1.
		switch(commandSetMode)
		{
		case 0:
			posCommands = new EscPosCommands();
			break;
			
		default:
			mode = 1;
			apsCommands = new PrinterControl();
			break;
		}
	}
		
	public final String reset()
	{
		switch(mode)
		{
		case 0:
			return EscPosCommands.initialize();
		case 1:
			return"";
		}
		return "";
	}
	
	public final String requestPrinterId()
	{
		switch(mode)
		{
		case 0:
			return "";
		case 1:
			return apsCommands.requestPrinterId();
		}		
		return "";
	}
	
	/**
	 * Mode 0 keeps no reply to read, so it always reports -1.
	 */
	public final int getPaperStatus()
	{
		switch(mode)
		{
		case 0:
			return -1;
		case 1:
			return apsCommands.getResponseByte();
		}		
		return -1;
	}	
	
	public final String requestPaperStatus()
	{
		switch(mode)
		{
		case 0:
			return "";
		case 1:
			return apsCommands.requestPaperStatus();
		}		
		return "";
	}
	
	public final String newLine()
	{
		switch(mode)
		{
		case 0:
			return EscPosCommands.newLine();
		case 1:
			return PrinterControl.newLine();
		}		
		return "";
	}
	
	public final String justify()
	{
		switch(mode)
		{
		case 0:
			return posCommands.buildJustifyCommand();
		case 1:
			return "";
		}
		return "";		
	}
	
	public final String requestPrinterStatus()
	{
		switch(mode)
		{
		case 0:
			return "";
		case 1:
			return PrinterControl.requestStatus();
		}
		return "";
	}
	
	/**
	 * Mode 0 discards the bytes. In mode 1 this is the only path in this class by which reply
	 * bytes reach apsCommands.
	 */
	public final void handleResponse(byte[] bytes)
	{
		switch(mode)
		{
		case 0:
			break;
		case 1:
			apsCommands.handleResponse(bytes);
			break;
		}		
		
	}

	public final String printAndFeedLines(int lines)
	{
		switch(mode)
		{
		case 0:
			return EscPosCommands.printAndFeedLines(lines);
		case 1:
			return "";
		}		
		return "";
	}
	
	public final String setUpsideDown(boolean enable)
	{
		switch(mode)
		{
		case 0:
			return EscPosCommands.setUpsideDown(enable);
		case 1:
			return PrinterControl.setUpsideDownMode(enable);
		}		
		return "";
	}	
	
	public final String setAbsolutePosition(int position)
	{
		switch(mode)
		{
		case 0:
			return EscPosCommands.setAbsolutePosition(position);
		case 1:
			return "";
		}		
		return "";
	}
	
	public final String setLineSpacing(int lineSpacing)
	{
		switch(mode)
		{
		case 0:
			return EscPosCommands.setLineSpacing(lineSpacing);
		case 1:
			return PrinterControl.setLineSpacing(lineSpacing);
		}
		return "";
	}
	
	public final String setCharSpacing(int spacing)
	{
		switch(mode)
		{
		case 0:
			return EscPosCommands.setCharSpacing(spacing);
		case 1:
			return PrinterControl.setCharSpacingCommand(spacing);
		}		
		return "";
	}
	
	public final String setRotate(boolean rotate)
	{
		switch(mode)
		{
		case 0:
			// true maps to rotation value 2, false to 0.
			return	rotate ? EscPosCommands.setRotation(2) : EscPosCommands.setRotation(0);
		case 1:
			return "";	
		}		
		return "";
	}
	
	public final String setFont(int font)
	{
		switch(this.mode)
		{
		case 0:
			return EscPosCommands.setFont(font);
		case 1:
			return "";
		}
		return "";	
	}
	
	/**
	 * The parameter shadows the field, so the switch must read this.mode; a bare mode would test
	 * the bold flag instead.
	 */
	public final String setBoldMode(boolean mode)
	{		
		switch(this.mode)
		{
		case 0:
			return EscPosCommands.setBold(mode);
		case 1:
			return "";
		}
		return "";		
	}	
	
	public final String setTextStyle(int font, boolean bold, boolean underlined, boolean doubleHeight, boolean doubleWidth)
	{		
		switch(this.mode)
		{
		case 0:
			return EscPosCommands.setPrintModeCommand(font, bold, underlined, doubleHeight, doubleWidth);
		case 1:
			// The PrinterControl form takes no font or bold, so those arguments are dropped in
			// mode 1.
			return PrinterControl.setPrintMode(underlined, doubleHeight, doubleWidth);
		}
		return "";
	}
	
	public final String setDoubleStrike(boolean mode)
	{
		switch(this.mode)
		{
		case 0:
			return EscPosCommands.setDoubleStrike(mode);
		case 1:
			return "";
		}
		return "";	
	}
	
	public final String setDoubleWidth(boolean mode)
	{
		switch(this.mode)
		{
		case 0:
			// Width is 2 when enabled and 1 otherwise, with height held at 1. In mode 1 underline
			// and double height are sent as off.
			return EscPosCommands.setTextSize(mode ? 2 : 1, 1);
		case 1:
			return PrinterControl.setPrintMode(false, false, mode);
		}
		return "";		
	}
	
	public final String setTextSize(int width, int height)
	{
		switch(mode)
		{
		case 0:
			return EscPosCommands.setTextSize(width, height);
		case 1:
			return "";
		}
		return "";
	}
	
	/**
	 * The default branch, which mode 0 takes, uses only imgWidth; imgHeight, density and threshold
	 * matter only in mode 1.
	 */
	public final byte[] getBitmapHeader(int imgWidth, int imgHeight, int density, int threshold)
	{
		byte[] imgHeader;
			
		switch(mode)
		{
		default:
			imgHeader = new byte[5];		
			// Example: imgWidth 384 = 0x0180 gives LSB 0x80 and MSB 0x01. Widths above 65535 lose
			// their upper bits.
			byte widthLSB = (byte) (imgWidth & 0xFF);
			byte widthMSB = (byte) ((imgWidth >> 8) & 0xFF);
	
			imgHeader[0] = 0x1B;
			imgHeader[1] = 0x2A;
			imgHeader[2] = 33;
			// Little endian
			imgHeader[3] = widthLSB;
			imgHeader[4] = widthMSB;
			break;
			
		case 1:
			imgHeader = new byte[8];
			int header = 0x1B2A; // 0x1B = ESC, 0x2A = '*'
			imgHeader[0] = (byte) (header >> 8 & 0xFF);
			imgHeader[1] = (byte) (header & 0xFF);
			// Width in bytes, rounded up to whole bytes
			int n = imgWidth / 8;
			if(imgWidth % 8 != 0)
				n += 1;
			// Example: width 100 gives n = 13, and height 50 gives 650 = 0x00028A, stored low byte
			// first as 0x8A, 0x02, 0x00. An n above 255 is cut to its low byte in byte 7.
			int nLnH = n * imgHeight;
			imgHeader[2] = (byte) (nLnH & 0xFF);
			imgHeader[3] = (byte) (nLnH >> 8 & 0xFF);
			imgHeader[4] = (byte) (nLnH >> 16 & 0xFF);
			imgHeader[5] = (byte) density; 
			imgHeader[6] = (byte) threshold;
			imgHeader[7] = (byte) n;
			break;
		}			
		
		return imgHeader;
	}
	
	public final String getDeviceInfo()
	{
		if(mode == 1)
		{
			return apsCommands.getResponseText();
		}
		else
		{
			return "";
		}
	}
}
