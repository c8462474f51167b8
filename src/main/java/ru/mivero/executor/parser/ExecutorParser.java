/*
 * Reads a key word from the first line of a configuration file and returns it, or returns null
 * after logging an ExecutorError. A static map gives each Grammar token its literal text: the
 * separator "=", a whitespace regex, the empty replacement string, and for KEY_WORD its own enum
 * name. Only the first line is read; later lines are ignored.
 */
package ru.mivero.executor.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import ru.mivero.executor.error.ExecutorError;
import ru.mivero.pipeline.logging.Logger;

public class ExecutorParser {

    public enum Grammar {
        KEY_WORD,
        SEPARATOR,
        SPACE_SEQ,
        EMPTY_STRING;
    }

    /**
     * Filled once in the static block; every Grammar constant gets an entry, so the lookups below
     * never return null.
     */
    private static final Map<Grammar, String> GRAMMAR_MAP
            = new EnumMap<Grammar, String>(Grammar.class);
    static {
        for (Grammar element: Grammar.values()) {
            switch (element) {
                case SEPARATOR:
                {
                    GRAMMAR_MAP.put(Grammar.SEPARATOR, "=");
                    break;
                }
                case SPACE_SEQ:
                {
                    GRAMMAR_MAP.put(Grammar.SPACE_SEQ, "\\s+");
                    break;
                }
                case EMPTY_STRING:
                {
                    GRAMMAR_MAP.put(Grammar.EMPTY_STRING, "");
                    break;
                }
                default:
                {
                    // Only KEY_WORD reaches this branch, so the expected key is the literal text
                    // "KEY_WORD".
                    GRAMMAR_MAP.put(element, element.name());
                    break;
                }
            }
        }
    }

    public static String ParseConfiguration(String configFileName, Logger logger) {
        File configFile = new File(configFileName);
        BufferedReader bufferedReader;

        // A missing path is reported as not found; a path that exists but cannot be opened falls
        // to the outer catch instead.
        if (!configFile.exists()) {
            logger.log(ExecutorError.ERROR_CONFIG_FILE_NOT_FOUND.getDescription());
            return null;
        }

        try {
            bufferedReader = new BufferedReader(new FileReader(configFile));
            try {
                String line = bufferedReader.readLine();

                // An empty file gives null here and counts as not enough data.
                if (line != null) {
                    if (line.contains(ExecutorParser.GRAMMAR_MAP.get(Grammar.SEPARATOR))) {
                        // All whitespace is removed, including inside the value, so "KEY_WORD = my
                        // key" yields "mykey".
                        line = line.replaceAll(
                                ExecutorParser.GRAMMAR_MAP.get(Grammar.SPACE_SEQ),
                                ExecutorParser.GRAMMAR_MAP.get(Grammar.EMPTY_STRING));

                        // Splits at the first "=", so later ones stay in the value: "KEY_WORD=a=b"
                        // gives key "KEY_WORD" and value "a=b".
                        String grammarUnit = line.substring(
                                0, line.indexOf(ExecutorParser.GRAMMAR_MAP.get(Grammar.SEPARATOR)));
                        String value = line.substring(
                                line.indexOf(ExecutorParser.GRAMMAR_MAP.get(Grammar.SEPARATOR)) + 1);

                        if (0 == grammarUnit.compareTo(ExecutorParser.GRAMMAR_MAP.get(Grammar.KEY_WORD))) {
                            // "KEY_WORD=" passes the key check but leaves an empty value, which is
                            // rejected.
                            if (value.isEmpty()) {
                                logger.log(ExecutorError.ERROR_CONFIG_NOT_ENOUGH_DATA.getDescription());
                                return null;
                            }
                            return value;
                        } else {
                            logger.log(ExecutorError.ERROR_CONFIG_INVALID_SYNTAX.getDescription());
                            return null;
                        }

                    } else {
                        logger.log(ExecutorError.ERROR_CONFIG_INVALID_SYNTAX.getDescription());
                        return null;
                    }
                } else {
                    logger.log(ExecutorError.ERROR_CONFIG_NOT_ENOUGH_DATA.getDescription());
                    return null;
                }
            } catch (IOException ex) {
                logger.log(ExecutorError.ERROR_THROWN_EXCEPTION.getDescription(), ex);
                return null;
            } finally {
                // Runs on every return path; a failure here is logged but does not change the
                // value already returned.
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    logger.log(ExecutorError.ERROR_THROWN_EXCEPTION.getDescription(), ex);
                }
            }
        } catch (IOException ex) {
            logger.log(ExecutorError.ERROR_THROWN_EXCEPTION.getDescription(), ex);
            return null;
        }
    }

}
