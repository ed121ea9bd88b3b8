/*
 * Loads a word list from a text file, one entry per line, and hands the whole array to native code
 * through initDictionary. Empty lines are kept as empty strings. Any failure to open or read the
 * file returns false before the native method is called. dataToStringList is a second native entry
 * point that turns a byte array into strings.
 */
package com.lanbetro.selrofen;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class WordMonger
{

    public WordMonger(String filePath)
    {
        // The constructor discards init's boolean result, so a failed load is only visible by
        // calling init again.
        init(filePath);
    }

    public boolean init(String filePath)
    {
        String line;
        List<String> lines;
        lines = new ArrayList<>();
        try {
            InputStream fis = new FileInputStream(filePath);
            // InputStreamReader without a charset decodes with the platform default charset.
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            do
            {
                line = br.readLine();
                if (line != null)
                {
                    lines.add(line);
                }
            } while (line != null);

            fis.close();
        }
        catch (Exception ex)
        {
            return false;
        }
        return initDictionary(lines.toArray(new String[lines.size()]));
    }

    public native String[] dataToStringList(byte[] in);

    private native boolean initDictionary(String[] dictionary);


}
