/*
 * Checks the CPF, CNPJ and e-mail rules of DocumentHelper, and the CPF and CNPJ rules of BUUtils,
 * on valid values, values with a wrong check digit, wrong lengths and empty text. It runs under
 * AppTestRunner, so the app's content providers and the Application are created before each test.
 */
package com.ixvalio.androidcommon.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvalio.baseunica.buCommon.BUUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixvalio.antecipado.AppTestRunner;

/** The document rules that login, register and recovery rest on. */
@RunWith(AppTestRunner.class)
public class DocumentHelperTest {

    @Test
    public void cpfChecksBothDigitsAndRejectsRepeatedOnes() {
        assertTrue(DocumentHelper.isValidCPF("529.982.247-25"));
        assertTrue(DocumentHelper.isValidCPF("52998224725"));
        // Only the last check digit is changed, so the second check must fail.
        assertFalse(DocumentHelper.isValidCPF("529.982.247-24"));
        // Only the first check digit is changed, from 2 to 1.
        assertFalse(DocumentHelper.isValidCPF("529.982.247-15"));
        // All ones also satisfies both check digit sums, so only the repeated-digit rule rejects
        // it.
        assertFalse(DocumentHelper.isValidCPF("111.111.111-11"));
        // A letter in place of a digit is rejected.
        assertFalse(DocumentHelper.isValidCPF("5299822472a"));
        // BUUtils is given the bare eleven digits.
        assertTrue(BUUtils.buIsValidCPF("52998224725"));
        assertFalse(BUUtils.buIsValidCPF("52998224724"));
        assertFalse(DocumentHelper.isValidCPF("00"));
        assertFalse(BUUtils.buIsValidCPF("00"));
    }

    @Test
    public void emptyDocumentsAreInvalid() {
        assertFalse(DocumentHelper.isValidCPF(""));
        assertFalse(DocumentHelper.isValidCNPJ(""));
        assertFalse(BUUtils.buIsValidCPF(""));
        assertFalse(BUUtils.buIsValidCNPJ(""));
    }

    @Test
    public void cnpjNeedsFourteenDigitsWithBothCheckDigits() {
        assertTrue(DocumentHelper.isValidCNPJ("11.222.333/0001-81"));
        assertFalse(DocumentHelper.isValidCNPJ("11.222.333/0001-80"));
        // Thirteen digits once the mask is removed.
        assertFalse(DocumentHelper.isValidCNPJ("11.222.333/0001-8"));
        assertTrue(BUUtils.buIsValidCNPJ("11222333000181"));
    }

    @Test
    public void emailNeedsUserDomainAndTopLevel() {
        assertTrue(DocumentHelper.isValidEmail("maria.silva@exemplo.com.br"));
        assertFalse(DocumentHelper.isValidEmail("maria@exemplo"));
        assertFalse(DocumentHelper.isValidEmail("maria exemplo.com"));
    }
}
