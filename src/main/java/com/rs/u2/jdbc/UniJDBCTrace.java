/*
 * Writes diagnostic output to a print stream that starts as System.out and can be redirected to a
 * file that is appended to. The output is either timestamped text lines or hex dumps of byte
 * arrays. One public level gates every write: any level above LEVEL_NOTRACE turns all output on,
 * because neither writeTrace method tests the finer levels. The two shorter byte overloads call
 * the offset-aware dump with offset 0, and setTraceFile swaps the printer that every write uses.
 */
package com.rs.u2.jdbc;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Date;

public class UniJDBCTrace
{
	
	public static final int  LEVEL_NOTRACE = 0;
	public static final int  LEVEL_GENERAL = 1;
	public static final int  LEVEL_VARIABLE = 2;
	public static final int  LEVEL_SVRMSG  = 3;
	public static final int  LEVEL_SVRDATA = 4;
	public static final int  LEVEL_METHOD = 5;

	public int   mLevel;
	private String mTraceFileName;
	private PrintStream mPrinter;
	private boolean mDisplayTime = true;


	/**
	 * Bytes per dump row: 22 in plain hex mode, and 16 when an ASCII column is printed too.
	 */
	private final int HEX_SIZE = 22;
	private final int HEX_ASCII_SIZE = 16;


	public UniJDBCTrace() 
	{
		mLevel = LEVEL_NOTRACE;
		mTraceFileName = null;
		mPrinter = System.out;
	}

	/**
	 * Returns the previous level, so a caller can restore it after a temporary change.
	 */
	public int setLevel(int pVal)
	{
		int oldval = mLevel;
		mLevel = pVal;
		return oldval;
	}

	public int getLevel()
	{
		return mLevel;
	}

	/**
	 * Opens the file in append mode with autoflush. If opening fails, the old printer stays in
	 * place and false is returned. The replaced stream is closed only when it is not System.out,
	 * so standard output is never closed here.
	 */
	public boolean setTraceFile(String FileName)
	{
		PrintStream saveFile = mPrinter;
		try 
		{
			mPrinter = new PrintStream(new BufferedOutputStream(new FileOutputStream(FileName, true)), true);

		} 
		catch (IOException e) 
		{
			mPrinter = saveFile;
			return false;
			
		}
		
		if (saveFile != System.out)
			saveFile.close();
		
		mTraceFileName = FileName;
		return true;
	}

	public String getTraceFile()
	{
		return mTraceFileName;
	}

	public void writeTrace(String stringData) 
	{
		if (mLevel <= LEVEL_NOTRACE)
			return;

		String tmString = null;
		// The prefix is the current time in Timestamp.toString form, yyyy-mm-dd
		// hh:mm:ss.fffffffff.
		if (mDisplayTime){
		Date date = new Date();
		Timestamp ts = new Timestamp(date.getTime());
		tmString = ts.toString();
		}
		mPrinter.println(tmString+" "+ stringData);
	}


	/**
	 * A null array is passed on with length 0, so the dump prints its header and then the NULL
	 * marker.
	 */
	public void writeTrace(byte byteData[], char type) 
	{
		writeTrace( byteData, 0, type, byteData == null ? 0 : byteData.length);
	}


	public void writeTrace(byte byteData[], char type, int length) 
	{
		writeTrace( byteData, 0, type, length);
	}


	/**
	 * A type of 'b' or 'B' selects 16-byte rows with ASCII; any other char gives 22-byte hex rows.
	 */
	public void writeTrace(byte byteData[], int offset, char type, int length) 
	{
		if (mLevel <= LEVEL_NOTRACE)
			return;

		int byteCount = 0;
		boolean hex = true;
		StringBuffer  Ascii = null;
		StringBuffer  Hex = null;
		int total;

		// -- default for hex trace
		total = HEX_SIZE;

		// For ASCII trace
		if ((type == 'b') || (type == 'B'))
		{
			hex = false;
			total = HEX_ASCII_SIZE;
			Ascii = new StringBuffer(total);

		}
		else
			hex=true;


		Hex = new StringBuffer(total*4);

		try 
		{
			// print header
			if (hex == true)
			{
				mPrinter.println ("=================================-========================================");
				mPrinter.println ("Index:   Hex:");
			}
			else
			{
				mPrinter.println ("========================================================      ================");
				mPrinter.println ("Index:   Hex:                                                 Ascii:\n");
			}


			// check for null Data
			if (byteData == null)
			{
				mPrinter.println ("   ***** NULL data *****  ");
				return;
			}

			// print out data
			for ( int i = 0 ; i < length ; i++ ) 
			{
				int byteInt = (Byte.valueOf(byteData[i + offset])).intValue();

				if (byteCount == 0)
				{
					// Each row starts with the loop index, which is relative to offset,
					// zero-padded to four hex digits; for example, i = 22 gives 0x0016:.
					Hex.append ("0x");
					if (i < 16)
						Hex.append ("000");
					else if (i < 256)
						Hex.append ("00");
					else if (i < 4096)
						Hex.append ("0");

					Hex.append (Integer.toHexString(i));
					Hex.append (":  ");
				}

				// Masking maps a negative byte into 0 to 255, so -1 prints as ff.
				int value = (byteInt & 0xFF);
				// add data with padding
				if(value < 0x10)
					Hex.append("0");
				Hex.append(Integer.toHexString(value));
				Hex.append(" ");

				if (hex == false)
				{
					// get ASCII for display
					if (value >= 0x20 && value <= 0x7e)
						Ascii.append ((new Character ((char)value)).toString());
					else
						Ascii.append(".");
				}

				// When a row fills, it is printed and the buffers are reset. byteCount goes to -1
				// so that the increment below restarts it at 0.
				if (byteCount == (total - 1))
				{
					// print out hex data
					mPrinter.print (Hex.toString());
					Hex = new StringBuffer(total*4);

					// print out Ascii data
					if (hex == false)
					{
						// print a couple spaces 
						mPrinter.print("     ");
						mPrinter.print (Ascii.toString());
						Ascii = new StringBuffer(total);
					}

					mPrinter.println ("");
					byteCount = -1;
				}
				byteCount++;
			}

			// print remaining part
			if (byteCount > -1)
			{
				mPrinter.print (Hex.toString());

				// print out Ascii data
				if (hex == false)
				{
					// Pads each missing byte with three spaces, the width of one hex entry, so the
					// ASCII text lines up. For example, 20 bytes leave 4 in the last row and 12
					// pads.
					while (byteCount < total)
					{
						// print blank spaces 
						mPrinter.print("   ");
						byteCount++;
					}
					mPrinter.print("     ");
					mPrinter.print (Ascii.toString());
				}
			}

			mPrinter.println ("");

			// print footer
			if (hex == true)
				mPrinter.println ("==========================================================================");
			else
				mPrinter.println ("==============================================================================");
			mPrinter.println ("");
		} 
		catch (Exception e) 
		{
			// If offset plus length runs past the array's end, the read throws; this catch reports
			// it on System.out and does not pass it to the caller.
			System.out.println("Exception in writeTrace...:" + e);
		}
	}
}
