package com.galberio.server.web;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebSessionToken
{

    public Map<String, Long> hmTokens = new HashMap<String, Long>();
    ArrayList<String> alRemoveList = new ArrayList<String>();
    Integer iAliveSecondsTime = 90;

    /**
     * class constructor
     *
     * @param setAliveSecondsTime Tempo di vita (in secondi) di ogni token
     */
    WebSessionToken(Integer setAliveSecondsTime)
    {
        TokenInit();
        iAliveSecondsTime = setAliveSecondsTime;
    }

    private String GenerateRandomString()
    {
        // Genera la parte casuale del token
        String candidateChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
        Integer candidateLength = 24;
        StringBuilder sb = new StringBuilder();

        SecureRandom random = new SecureRandom();

        // Generazione casuale sequenza di caratteri
        for (int i = 0; i < candidateLength; i++) {
            sb.append(candidateChars.charAt(random.nextInt(candidateChars.length())));
        }

        return sb.toString();
    }

    /**
     * Torna il numero di token attivi/ancora vivi nella HashMap
     *
     * @return
     */
    public Integer TokenCounts()
    {
        return hmTokens.size();
    }

    /**
     * Annulla tutti i token che sono presenti nella HashMap
     */
    public void TokenInit()
    {
        hmTokens.clear();
        alRemoveList.clear();
    }

    /**
     * Aggiunge un nuovo token nella hash map
     *
     * @param sIPAddress
     * @return
     */
    public String TokenAdd(String sIPAddress)
    {
        String sToken = sIPAddress + "T" + GenerateRandomString();
        Long lTime = Instant.now().getEpochSecond();
        hmTokens.put(sToken, lTime);
        return sToken;
    }

    /**
     * Elimina definitivamente dalla hashmap uno specifico "tokenKey"
     *
     * @param sTokenKey Token Key da rimuovere dalla hashmap
     */
    public void TokenRemove(String sTokenKey)
    {
        hmTokens.remove(sTokenKey);
    }

    /**
     * Verifica la presenza di "sToken" nella hashmap e ne torna true/false
     *
     * @param sToken
     * @return
     */
    public Boolean IsTokenPresent(String sToken)
    {
        Long lTokenResult = hmTokens.get(sToken);
        if (lTokenResult != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rinnova l'esistenza del "sTokenKey" nella hashmap aggiornango l'orario attuale
     *
     * @param sToken
     */
    public void TokenRenewal(String sToken)
    {
        Long lTime = Instant.now().getEpochSecond();
        hmTokens.put(sToken, lTime);
    }

    public void TokenRefreshAndRemoval()
    {
        // Marca i token scaduti e li rimuove dopo l'iterazione
        for (Map.Entry<String, Long> hmToken : hmTokens.entrySet()) {

            Long timeAdesso = Instant.now().getEpochSecond();
            String tokenKey = hmToken.getKey();
            Long tokenTime = hmToken.getValue();

            if (tokenTime < (timeAdesso - iAliveSecondsTime))
            {
                TokenDispRemoval_Add(tokenKey);
            }

        }
        TokenDispRemoval_RemoveExecution();
    }

    public void TokenDispRemoval_Add(String sTokenKey)
    {
        alRemoveList.add(sTokenKey);
    }

    public void TokenDispRemoval_RemoveExecution()
    {
        for (String tokenKey : alRemoveList) {
            hmTokens.remove(tokenKey);
        }
        alRemoveList.clear();
    }

}
