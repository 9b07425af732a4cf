package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;

/**
 * The one translator the editor's classes share: the editor resources that the translator glue
 * of the signed-in connection fetches (or its local fallback). Used once the connection exists.
 */
public class TranslatorManager {
    private static TranslatorManager instance = null;

    private NCWTranslator _translator;

    public static synchronized TranslatorManager getInstance() {
        if (instance == null)
            instance = new TranslatorManager();
        return instance;
    }

    private TranslatorManager() {
        _translator = StandardCommunication.getServer().getTranslatorGlue().getTranslator();
    }

    public NCWTranslator getTranslator() {
        return _translator;
    }
}
