package com.ixvalio.antecipadosdk.Utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Classe especialista em transpassar uma mascara para outro objeto
 */
public class ANMaskWatcher implements TextWatcher {
	private boolean isRunning = false;
	private boolean isDeleting = false;
	private final String mask;
	private EditText editText;

	/**
	 * Contrutor privado obrigatorio
	 */
	private ANMaskWatcher(String mask, EditText editText) {
		this.mask = mask;
		this.editText = editText;
		// Registers itself, so the factories only need to construct the watcher.
		this.editText.addTextChangedListener(this);
	}

	/**
	 * Observa o EditText e coloca o formato correto de CPF ###.###.###-##
	 */
	public static ANMaskWatcher watchCpf(EditText editText) {
		return new ANMaskWatcher("###.###.###-##", editText);
	}

	/**
	 * Observa o EditText e coloca o formato correto de data ##/##/####
	 */
	public static ANMaskWatcher watchDate(EditText editText) {
		return new ANMaskWatcher("##/##/####", editText);
	}

	/**
	 * Observa o EditText e coloca o formato correto de celular (##) # ####-####
	 */
	public static ANMaskWatcher watchPhoneMobile(EditText editText) {
		return new ANMaskWatcher("(##) # ####-####", editText);
	}

	/**
	 * Observa o EditText e coloca o formato correto de telefone fixo (##) ####-####
	 */
	public static ANMaskWatcher watchPhoneLandline(EditText editText) {
		return new ANMaskWatcher("(##) ####-####", editText);
	}

	/**
	 * Observa o EditText e coloca o formato correto de CEP #####-###
	 */
	public static ANMaskWatcher watchZipcode(EditText editText) {
		return new ANMaskWatcher("#####-###", editText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Deixamos de fora qualquer coisa que não altere o conteúdo
		if (isRunning || isDeleting || s.length() == 0) {
			return;
		}

		// s.clear() and s.append() below fire afterTextChanged again. This flag makes that nested
		// call return at once.
		isRunning = true;
		String inputText = s.toString();

		if (editText != null) {
			// Pega a posição do cursor
			int posSelectionMin = editText.getSelectionStart();

			// Se o cursor estiver na ultima posição, então pegamos o texto direto, senão podamos a partir da posição do cursor
			if ((posSelectionMin > 0) && (posSelectionMin != inputText.length())) {
				// Characters after the cursor are dropped before the text is masked again.
				inputText = inputText.substring(0, posSelectionMin);
			}
		}

		// Constroi um buffer do texto com a mascara
		StringBuilder textMask = new StringBuilder();

		// Obtem o token sem nenhum formato específico
		String token = inputText.replaceAll("\\D+", "");

		// Literals are emitted only while digits remain, so there is no trailing separator, and
		// digits beyond the mask's '#' count are dropped. With the CPF mask, "1234" becomes
		// "123.4".
		for (char subMask : mask.toCharArray()) {
			// Caso o nosso token tenha tido sido completado, logo a mascara não será mais aplicada
			if (token.isEmpty()) {
				break;
			}

			// Se for o caractere reservado
			if (subMask == '#') {
				// Adiciona o caractere no mask
				textMask.append(token.charAt(0));
				// Diminui o token para não ficar mais no controle(já foi distribuido na mascara)
				token = token.substring(1);
			} else {
				textMask.append(subMask);
			}
		}

		// Captura os filtros do campo
		InputFilter[] filters = s.getFilters();

		// Remove qualquer filtro
		s.setFilters(new InputFilter[0]);

		// The filters were removed just above so that, for example, a length filter cannot cut the
		// text once separators are added. They are restored right after.
		s.clear();
		s.append(textMask);

		// Add os filtros
		s.setFilters(filters);
		isRunning = false;
	}
}
