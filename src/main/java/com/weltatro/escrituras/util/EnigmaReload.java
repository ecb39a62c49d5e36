/*
 * Implements a reversible character substitution keyed by a numeric token. A Random seeded with
 * the token gives each of the 95 characters in a fixed table its own code from 32 to 126, written
 * as two hex digits. The same seed always yields the same sequence, so two instances built with
 * the same token share one table, and one can decode what the other encoded. Encoding and decoding
 * look codes up in that table, and tab and newline use reserved codes outside it.
 */
package com.weltatro.escrituras.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class EnigmaReload
{
/**
 * One table entry: a character, its code point in hex, and its assigned code both as a number and
 * as two hex digits.
 */
class Data {
	public char character;
	public String hex;
	public int index;
	public String hexindex;
	Data( char character, String hex, int index, String hexindex)
	{
		this.character = character;
		this.hex = hex;
		this.index = index;
		this.hexindex = hexindex;
	}
        Data(){
            
        }
}
	EnigmaReload(){;}
	
	public EnigmaReload(Long token)
	{
		_data = new Vector < Data > ();
		// The seed must be set, and cargaAbc must fill the table, before resolvData draws codes.
		srand48( token );
		cargaAbc();
		resolvData();	
	}

	// Random and seeds
	private int drand48( Integer stopper ){
		return random.nextInt( stopper);
	}
	
	private void srand48( Long seed){
		random = new Random( seed);
	}
	
	// Load ABC
	private void cargaAbc() {		
		char[] _abc = {'Z', '`', 'Y', 'f', 'L', '=', 'm', 'n', '\\', ';', 'b', 'W', '[', 'H', 'G', '\'', 'x', '^', '%', 'e', '{', 'h', '0', 'V', '3', '(', '&', '1', 'D', '|', 'K', 'r', 'U', 'N', 's', 'j', '9', '2', '~', 'R', '4', '-', '*', 'T', '+', 'A', '5', 'I', 'l', '!', 'S', '_', '?', '.', 'C', 'k', '/', 'E', 'Q', '<', 'o', 'a', 'X', ')', '#', '@', '7', 'q', '8', 'd', ' ', 'v', 'u', ',', 'P', 'J', 'p', 'O', '$', 'g', 'w', 'y', 'z', ']', 't', 'F', ':', '>', 'c', 'i', '6', '}', 'B', '"', 'M'};
		// Order matters: resolvData draws codes in this order, so reordering the characters
		// changes every assigned code.
		for (int i = 0; i < SIZEABC; i++)
			abc[i] = _abc[i];
	}

	private void printAbc ()
	{
		for(int i = 0; i < SIZEABC; i++){
		}
	}
	
	// Proceso de mezcla
	void resolvData ()
	{
		for (int x = 0; x < SIZEABC ; x++)
		{
			Data _d = new Data ();
			_d.character = abc [x];
			_d.hex = String.format( "%02x", (int)abc [x]);
			do{
				// Draws 0 to 126 and lifts values below 32 by 32, e.g. a draw of 5 becomes 37 with
				// hexindex "25". A code already in use is drawn again, which keeps all codes
				// unique.
				int d = drand48(127);
				if (d < 32)
					d += 32;
				_d.index = d;
				_d.hexindex = String.format ("%02x", d);
			}while (buscarData (_d.index));
			
			_data.add (_d);
		}
	}

	// Resolv Index
	private Data buscarData (char c)
	{
		Iterator < Data > itb = _data.iterator ();
		Data h = null;
		while (itb.hasNext ())
		{
			h = itb.next ();
			if (h.character == c)
				break;
		}
		return h;
	}

	// DUP Index
	private Boolean buscarData (int index){
		Iterator < Data > itb = _data.iterator ();
		Boolean flag = false;
		while (itb.hasNext ()){
			Data _d = itb.next ();
			if (_d.index == index) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// Resolv Hexadecimal
	private Data buscarData (String c)
	{
		Iterator < Data > itb = _data.iterator ();
		Data h = null;
		while (itb.hasNext ())
		{
			h = itb.next ();
			if (h.hexindex.equals( c))
				break;
		}
		return h;
	}

	// encrypted String
	public String getEncriptado (String cadena)
	{
		StringBuilder str = new StringBuilder();
		
		for (char s : cadena.toCharArray ())
		{
			// Tab gets the fixed code 09; table codes are at least 0x20, so 09, 10 and 13 never
			// clash with them.
			if (s == '\t')
			{
				str.append("09");
			} else
			{
				Data h = buscarData (s);
				str.append (h.hexindex);
			}
		}
		// Every encoded string ends with 10, which decoding turns into a newline.
		str.append("10");
		return str.toString();
	}

	// decrypted String
	public String getDesencriptado (String s)
	{
		StringBuilder str = new StringBuilder();
		int t = 0;
		while (t < s.length ())
		{
			// Reads the input two characters at a time, one code per pair.
			char _hexa[] =
			{ s.charAt (t), s.charAt (t + 1) };
			String hexa = new String (_hexa);
			t = t + 2;
			if (hexa.equals("09")){
				str.append ('\t');
			}else if (hexa.equals("13") || hexa.equals("10")){
				str.append ('\n');
			}else{
				Data h = buscarData (hexa);	
				str.append (h.character);
			}
		}
		return str.toString();
	}
	
	protected void fileEncrypt(File inputFile, File outputFile, Long token) throws Exception { 
		RandomAccessFile ifile = new RandomAccessFile(inputFile, "r");
		RandomAccessFile ofile = new RandomAccessFile(outputFile, "rw");
		EnigmaReload enigma = null;
		String readLine = ifile.readLine();
		
		while(readLine != null){
			// Each line gets a fresh instance with the same token, which rebuilds the identical
			// table.
			enigma = new EnigmaReload( token);	
			ofile.writeBytes( enigma.getEncriptado(readLine));
			readLine = ifile.readLine();
		}		
	}
	
	protected void fileDencrypt(File inputFile, File outputFile, Long token) throws Exception { 
		RandomAccessFile ifile = new RandomAccessFile(inputFile, "r");
		RandomAccessFile ofile = new RandomAccessFile(outputFile, "rw");
		EnigmaReload enigma = null;
		String readLine = ifile.readLine();
		
		while(readLine != null){
			enigma = new EnigmaReload( token);	
			ofile.writeBytes( enigma.getDesencriptado(readLine));		
			readLine = ifile.readLine();
		}		
	}
		
	public static void main (String ... argv)
	{
		if (argv.length > 2){
			EnigmaReload _enigma = new  EnigmaReload(Long.valueOf(argv[0]));
		
			if (argv[1].equals("-e")){
				// Encriptado
				String s = _enigma.getEncriptado (argv[2]);
				System.out.println (s);
				
			}else if (argv[1].equals("-d")){
				// Desencriptado
				String sd = _enigma.getDesencriptado (argv[2]);
				System.out.println (sd);
			}
		
		} else {
			System.out.println( "enigma pin -e cadena");
			System.out.println( "enigma pin -d cadena");
		}
	}
	/**
	 * Ninety-five characters need distinct codes from the 95 values 32 to 126, so every value in
	 * that range ends up assigned.
	 */
	private final int SIZEABC = 95;
	private	Random random;
	@SuppressWarnings("unused")
	private	String clave;
	private Vector < Data > _data;
	private char []abc = new char[95];
}
