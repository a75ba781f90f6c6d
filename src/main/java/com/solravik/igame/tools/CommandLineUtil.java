/*
 * Keeps engine options as "-feature=argument " tokens in cmdline.txt in the app's files. ManualSet
 * reads all tokens into an ordered map, sets one, and writes the whole file back. UpdateConfig is
 * ManualSet for graphic.
 */
package com.solravik.igame.tools;

import com.solravik.igame.platform.Platform;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/** The engine's graphics command line: a file in app storage of "-feature=argument " options. */
public class CommandLineUtil {
    public static File file() { return new File(Platform.getInstance().getApplication().getFilesDir(), "cmdline.txt"); }

    /** An empty file when there is none. */
    public static void InitConfig() throws IOException { if (!file().exists()) new FileWriter(file()).close(); }

    public static void ClearConfig() { file().delete(); }

    public static void UpdateConfig(String graphic) throws IOException { ManualSet("graphic", graphic); }

    /** Sets one option, keeping the others. */
    public static void ManualSet(String feature, String argument) throws IOException {
        Map<String, String> options = new LinkedHashMap<>();
        if (file().exists()) {
            try (Scanner in = new Scanner(file())) {
                while (in.hasNext()) {
                    // Tokens split on whitespace. The leading dash is dropped and only the first =
                    // splits, so -a=b=c gives a and b=c, while -x gives x with an empty argument.
                    String[] pair = in.next().substring(1).split("=", 2);
                    options.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
        }
        options.put(feature, argument);
        // The file is rewritten whole, and an existing feature keeps its position.
        try (FileWriter out = new FileWriter(file())) {
            for (Map.Entry<String, String> e : options.entrySet()) out.write("-" + e.getKey() + "=" + e.getValue() + " ");
        }
    }
}
