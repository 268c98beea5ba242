package com.test.fastplayer.license

/**
 * Status da licença
 */
enum class LicenseStatus {
    // Estado inicial / verificando
    CHECKING,

    // Device não encontrado
    NOT_FOUND,

    // Trial ativo
    TRIAL_ACTIVE,

    // Trial expirado
    TRIAL_EXPIRED,

    // Licença paga ativa
    LICENSED,

    // Licença expirada
    EXPIRED,

    // Device bloqueado
    BLOCKED,

    // Erro
    ERROR
}
